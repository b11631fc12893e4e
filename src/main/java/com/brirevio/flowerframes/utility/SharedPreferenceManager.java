/*
 * Reads and writes single app settings in one private SharedPreferences file named by
 * Constants.Loopbots_sharedpreference, each value under its own Constants key. Every method opens
 * that file again from the stored Context, so all instances share the same data. When a key is
 * missing, getters return a default: "en" for both language values, false for the ad flag and an
 * empty string for the rest. GlobalFunction reads and writes the two language entries when it
 * decides which locale to apply.
 */
package com.brirevio.flowerframes.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    String TAG=SharedPreferenceManager.class.getSimpleName();
    /**
     * Used only to open the preferences file; any Context of the app reaches the same file.
     */
    Context context;
    public SharedPreferenceManager(Context context){
       this.context=context;
    }
    /**
     * Removes every key in the file, so afterwards both language getters return "en" and the
     * token, scroll, sync and category getters return empty strings.
     */
    public void clear_user_data(){
        SharedPreferences.Editor editor =context. getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
    public String get_fcm_token(){
        SharedPreferences prefs =context. getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        String fcm_token = prefs.getString(Constants.KEY_fcm_token,"");
        return fcm_token;
    }
    public void set_fcm_token(String fcm_token){
        SharedPreferences.Editor editor =context. getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_fcm_token,fcm_token);
        // commit writes synchronously on the calling thread and its success result is ignored; the
        // other setters use apply, which finishes the write in the background.
        editor.commit();
    }

    public void set_Remove_Ad(Boolean remove_adi) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Constants.KEY_remove_ad, remove_adi);
        editor.apply();
    }
    public Boolean get_Remove_Ad() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        // The primitive getBoolean result is boxed, so the returned Boolean is never null.
        Boolean remove_ad_status = prefs.getBoolean(Constants.KEY_remove_ad,  false);
        return remove_ad_status;
    }
    public void set_Language(String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_language, language);
        editor.apply();
    }
    public String get_Language() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        // The default is "en", not empty, so a fresh install reads as English and GlobalFunction's
        // empty-language branch runs only after an empty string has been stored.
        String language = prefs.getString(Constants.KEY_language,  "en");
        return language;
    }
    public void setlastscroll(String scrollid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_lastscroll,scrollid);
        editor.apply();
    }
    public String getlastscroll() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        String lastscroll = prefs.getString(Constants.KEY_lastscroll,  "");
        return lastscroll;
    }
    /**
     * Holds the phone language that was last followed; GlobalFunction compares it with the current
     * phone language to detect a change.
     */
    public void set_Prev_Phone_Language(String prev_phone_language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_prev_phone_lang, prev_phone_language);
        editor.apply();
    }
    public String get_Prev_Phone_Language() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        // Defaults to "en", so on a fresh install a phone set to English counts as unchanged.
        String prev_phone_language = prefs.getString(Constants.KEY_prev_phone_lang,  "en");
        return prev_phone_language;
    }


    public void setlast_synced(String last_sync_time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_last_sync_time,last_sync_time);
        editor.apply();
    }
    public String getlast_sync_time() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        String lastsynced = prefs.getString(Constants.KEY_last_sync_time,  "");
        return lastsynced;
    }


    public void setframe_photo_url(String frame_photo_url) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_frame_photo_url,frame_photo_url);
        editor.apply();
    }

    public void setsticker_photo_url(String sticker_photo_url) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_sticker_photo_url,sticker_photo_url);
        editor.apply();
    }

    /**
     * Read back by getCategoryid under the same key, which returns an empty string when unset.
     */
    public void setCategory_id(String category_id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_category_id,category_id);
        editor.apply();
    }

    public String getCategoryid() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE);
        String category_id = prefs.getString(Constants.KEY_category_id,  "");
        return category_id;
    }
    /**
     * Keeps the JSON text as one string value; parsing it is left to the caller.
     */
    public void setsticker_json_array(String sticker_json_array) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.Loopbots_sharedpreference, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.KEY_sticker_jsonarray,sticker_json_array);
        editor.apply();
    }
}

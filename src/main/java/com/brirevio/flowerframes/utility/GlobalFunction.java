/*
 * Bundles helpers that work on one Context: analytics events, screen size, app locale, a progress
 * dialog, private storage folders and toasts. The constructor builds the analytics handle, a
 * SharedPreferenceManager and a LayoutInflater once, and later calls reuse them.
 * set_locale_language reads the phone locale and the stored app and previous-phone languages,
 * picks a language and hands it to setLocale. setLocale stores that language and updates this
 * Context's resource configuration. showdialog and hidedialog share one dialog field. The path
 * getters rebuild the same folder paths that makedirectories creates.
 */
package com.brirevio.flowerframes.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brirevio.flowerframes.R;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class GlobalFunction {
    /**
     * getScreeninches casts this to AppCompatActivity, so that method needs an activity; the other
     * methods accept any Context.
     */
    Context activity;
    FirebaseAnalytics mFirebaseAnalytics;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Set by makedirectories and overwritten by each path getter, so they hold only the most
     * recently computed paths.
     */
    File Main_Root_Directory, Frame_Directory, Category_Directory;
    /**
     * Holds the dialog from the latest showdialog call and stays null until then, which hidedialog
     * checks for.
     */
    AlertDialog alertDialog;
    LayoutInflater inflater;
    public GlobalFunction(Context activity){
        this.activity=activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        sharedPreferenceManager=new SharedPreferenceManager(activity);
        inflater=LayoutInflater.from(activity);
    }
    public void sendAnalyticsData(String Screen,String Text) {
        Bundle params = new Bundle();
        params.putString("Screen_Name", Screen);
        params.putString("Text", Text);
       // The event name is the screen name plus a suffix, so each screen logs under its own event;
       // both strings are also sent as parameters.
       mFirebaseAnalytics.logEvent(Screen+"_logevent", params);
    }
    public double getScreeninches(){
        double screenInches=0;
        try {

            DisplayMetrics dm = new DisplayMetrics();
            ((AppCompatActivity)activity).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Pixel count divided by dots per inch gives inches per side; the int pixel count is
            // divided by a float, so the fraction is kept.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            // Diagonal by Pythagoras: 1080 by 1920 pixels at 440 dpi gives about 2.45 and 4.36
            // inches, squares summing to about 25.07, a diagonal of about 5.0.
            screenInches = Math.sqrt(x+y);


        }catch (Exception e){
            e.printStackTrace();
        }

        return screenInches;
    }
    /**
     * Chooses the language from three inputs: the phone's language code, the stored app language
     * and the stored previous phone language, both stored values defaulting to "en". A supported
     * phone language that differs from the stored previous one wins and becomes the new previous
     * value, while an unsupported one falls back to "en".
     */
    public void set_locale_language() {
        String[] localearray = {"en","ja","ko","it","zh-Hans","zh-Hant","de","fr","es","it","pt","ru","ar","zh"};
        String phone_language = Locale.getDefault().getLanguage();
        // Full locale string such as "zh_CN"; setLocale uses it to tell simplified Chinese from
        // traditional Chinese.
        String phonecountry = Locale.getDefault().toString();
        String app_language = sharedPreferenceManager.get_Language();
        String prev_phone_language = sharedPreferenceManager.get_Prev_Phone_Language();
        // Empty only if an empty string was stored, since get_Language returns "en" when the key
        // is missing.
        if (!app_language.equals("")) {
            if (phone_language.equals(app_language)) {
                setLocale(app_language, phonecountry);
            } else {
                // The phone language is unchanged since it was last followed, so a language picked
                // in the app is kept: app "fr" with phone and previous both "de" stays "fr".
                if (phone_language.equals(prev_phone_language)) {
                    if (Arrays.asList(localearray).contains(phone_language)) {

                        setLocale(app_language, phonecountry);

                    } else {

                        // phone language not supported
                        setLocale("en", phonecountry);

                    }
                } else {
                    if (phone_language.equals(prev_phone_language)) {
                    } else {
                        // Example: app "fr", phone "de", previous "en" stores "de" as the previous
                        // value and switches to "de".
                        if (Arrays.asList(localearray).contains(phone_language)) {
                            // phone language changed: follow it
                            sharedPreferenceManager.set_Prev_Phone_Language(phone_language);
                            setLocale(phone_language, phonecountry);

                        } else {
                            // phone language not supported
                            setLocale("en", phonecountry);

                        }
                    }



                }
            }

        } else {
            // With no app language stored, the previous phone language is reused while the phone
            // still reports it; setLocale then stores it, so this branch is not reached again.
            if (phone_language.equals(prev_phone_language)) {
                setLocale(prev_phone_language, phonecountry);
            } else {
                if (Arrays.asList(localearray).contains(phone_language)) {
                    sharedPreferenceManager.set_Prev_Phone_Language(phone_language);
                    setLocale(phone_language, phonecountry);

                } else {
                    // phone language not supported
                    setLocale("en", phonecountry);


                }
            }
        }
    }
    /**
     * Stores the resolved language, then switches this Context's resources to it. For the plain
     * language "zh", a country of "zh_CN" or "zh_TW" gives the stored value "zh-Hans" or
     * "zh-Hant", and any other unsupported language is stored as "en".
     */
    public void setLocale(String language, String country) {
        String[] localearray = {"en","ja","ko","it","zh-Hans","zh-Hant","de","fr","es","it","pt","ru","ar","zh"};

        // The country argument is the full locale string, so "zh_CN" and "zh_TW" are matched after
        // trimming and ignoring case.
        if(language.equals("zh") && country.trim().equalsIgnoreCase("zh_CN")){
            sharedPreferenceManager.set_Language("zh-Hans");
        }else if(language.equals("zh") && country.trim().equalsIgnoreCase("zh_TW")){
            sharedPreferenceManager.set_Language("zh-Hant");
        }else {
            if (Arrays.asList(localearray).contains(language)) {
                sharedPreferenceManager.set_Language(language);
            } else {
                sharedPreferenceManager.set_Language("en");
            }
        }
        // Resources already read keep their old values; only later lookups through this Context
        // see the new locale.
        Resources res = activity.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();


        // Plain "zh" comes from the phone locale; the country string picks the Chinese variant,
        // and any other country gives a language-only "zh" locale.
        if (language.equals("zh")){


            if(country.trim().equalsIgnoreCase("zh_CN")){
                conf.setLocale(Locale.SIMPLIFIED_CHINESE);
                res.updateConfiguration(conf, dm);
            }
            else if(country.trim().equalsIgnoreCase("zh_TW")){
                conf.setLocale(Locale.TRADITIONAL_CHINESE);
                res.updateConfiguration(conf, dm);
            }
            else {
                conf.setLocale(new Locale(language.toLowerCase()));
                res.updateConfiguration(conf, dm);

            }
        }else {

            // Configuration.setLocale exists from API 17 on, so on older devices this path only
            // changes the stored preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The stored tags "zh-Hans" and "zh-Hant" map to the built-in Chinese locale
                // constants rather than being passed to new Locale.
                if (language.equals("zh-Hans")) {
                    conf.setLocale(Locale.SIMPLIFIED_CHINESE);
                    res.updateConfiguration(conf, dm);
                } else if (language.equals("zh-Hant")) {
                    conf.setLocale(Locale.TRADITIONAL_CHINESE);
                    res.updateConfiguration(conf, dm);
                } else {
                    conf.setLocale(new Locale(language.toLowerCase()));
                    res.updateConfiguration(conf, dm);
                }

            }

        }

    }

    /**
     * Each call builds a new dialog from custom_progress_dialog and replaces the field, so
     * hidedialog reaches only the newest one.
     */
    public void showdialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = inflater.inflate(R.layout.custom_progress_dialog, null);
        builder.setView(view);
        alertDialog = builder.create();
        // A transparent window background lets the custom layout show without the default dialog
        // frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are ignored; the back key can still cancel, because setCancelable
        // is left at its default.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
    }
    public void hidedialog(){
        // A call before any showdialog does nothing.
        if (alertDialog!=null){
            alertDialog.dismiss();
        }

    }
    /**
     * Creates the app's private root folder and two subfolders named by string resources; folders
     * that already exist are left as they are.
     */
    public void makedirectories(){
        ContextWrapper cw = new ContextWrapper(activity);
        // getDir returns a folder in app-private storage, named with an "app_" prefix and created
        // if it is missing.
        Main_Root_Directory = cw.getDir(activity.getResources().getString(R.string.app_name_new), Context.MODE_PRIVATE);
        if (!Main_Root_Directory.exists()) {
            Main_Root_Directory.mkdirs();
        }
        // Both subfolders sit directly under the root folder.
        Frame_Directory = new File(Main_Root_Directory.getAbsolutePath(), activity.getResources().getString(R.string.frame_directory_name));
        if (!Frame_Directory.exists()) {
            Frame_Directory.mkdirs();
        }

        Category_Directory = new File(Main_Root_Directory.getAbsolutePath(), activity.getResources().getString(R.string.cat_directory_name));
        if (!Category_Directory.exists()) {
            Category_Directory.mkdirs();
        }

    }

    /**
     * Returns the root path without creating any subfolder; getDir still creates the root itself.
     */
    public String getMainDirectorypath(){
        ContextWrapper cw = new ContextWrapper(activity);
        Main_Root_Directory = cw.getDir(activity.getResources().getString(R.string.app_name_new), Context.MODE_PRIVATE);
        String path=Main_Root_Directory.getAbsolutePath();
        System.out.println("path-->"+path);
        return path;
    }
    /**
     * Builds the path only; the folder exists only after makedirectories has run.
     */
    public String getFrameDirectorypath(){
        ContextWrapper cw = new ContextWrapper(activity);
        Main_Root_Directory = cw.getDir(activity.getResources().getString(R.string.app_name_new), Context.MODE_PRIVATE);
        Frame_Directory = new File(Main_Root_Directory.getAbsolutePath(), activity.getResources().getString(R.string.frame_directory_name));
        String path=Frame_Directory.getAbsolutePath();
        System.out.println("path-->"+path);
        return path;
    }
    public String getCategoryDirectorypath(){
        ContextWrapper cw = new ContextWrapper(activity);
        Main_Root_Directory = cw.getDir(activity.getResources().getString(R.string.app_name_new), Context.MODE_PRIVATE);
        Category_Directory = new File(Main_Root_Directory.getAbsolutePath(), activity.getResources().getString(R.string.cat_directory_name));
        String path=Category_Directory.getAbsolutePath();
        System.out.println("path-->"+path);
        return path;
    }
    public void showToast(String text){
        Toast.makeText(activity,text,Toast.LENGTH_SHORT ).show();
    }

}

/*
 * Shared constants: a shared-preferences file name, the keys stored in it, two flash-state values
 * and two timing values. Every field is public static but not final, so any code can reassign it
 * and later readers see the new value.
 */
package com.brirevio.flowerframes.utility;

public class Constants {
    public static String
            Loopbots_sharedpreference = "Loopbots";
    public static String KEY_lastscroll = "lastscroll";
    public static int FLASH_ON = 1;
    public static int FLASH_OFF = 0;
    public static String KEY_sticker_jsonarray = "sticker_jsonarray";
    public static String KEY_frame_count = "frame_count";
    public static String KEY_remove_ad = "remove_ad";
    public static int splash_time = 2000;
    public static int gallery_time = 2000;
    public static String KEY_frame_photo_url="frame_photo_url";
    public static String KEY_fcm_token="fcm_token";
    public static String KEY_last_sync_time="last_sync_time";
    public static String KEY_category_id="category_id";
    public static String KEY_sticker_photo_url="sticker_photo_url";
    public static String KEY_prev_phone_lang="prev_phone_lang";
    public static String KEY_language="language";
}

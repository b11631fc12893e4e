/*
 * Keeps a local SQLite database of three tables: frames, sticker categories, and individual
 * stickers grouped by a category id. Each row holds an id, names, a photo URL, a directory name
 * and an is_download flag that queries compare as the text '1' or '0'. Callers insert rows, change
 * the flag or stored path by id, and read back cursors of downloaded ('1') or not-yet-downloaded
 * ('0') rows. Queries go through the helper's shared connection; the static db field is set only
 * by openDataBase. A schema version increase drops every table, wipes the app's private media
 * directory and restarts the app from Splash.
 */
package com.brirevio.flowerframes.utility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.activities.Splash;

import java.io.File;

public class FramesDbHelper extends SQLiteOpenHelper {

    /**
     * KEY_ID, ID and S_ID all name the same _id column, the autoincrement primary key in every
     * table.
     */
    public static final String KEY_ID = "_id";
    public static final String FRAMES = "Frames";
    public static final String ID = "_id";
    public static final String FRAME_ID = "frame_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String FRAME_NAME = "frame_name";
    public static final String PHOTO_NAME = "photo_name";
    public static final String PHOTO_URL = "photo_url";
    public static final String DIR_NAME = "dir_name";
    public static final String IS_DOWNLOAD = "is_download";
    public static final String STICKER_CATEGORY = "StickerCategory";
    public static final String SUB_STICKER = "SubSticker";
    public static final String S_ID = "_id";
    public static final String STICKER_ID = "sticker_id";
    public static final String STICKER_NAME = "sticker_name";
    /**
     * These share their text with PHOTO_NAME, PHOTO_URL and IS_DOWNLOAD but address the
     * StickerCategory table instead of Frames.
     */
    public static final String STICKER_PHOTO_NAME = "photo_name";
    public static final String STICKER_PHOTO_URL = "photo_url";
    public static final String STICKER_DIR_NAME = "sticker_dir_name";
    public static final String STICKER_IS_DOWNLOAD = "is_download";
    public static final String SUB_STICKER_ID = "sub_sticker_id";
    public static final String SUB_STICKER_CATEGORY_ID = "sub_sticker_category_id";
    public static final String SUB_STICKER_NAME = "sub_sticker_name";
    public static final String SUB_STICKER_PHOTO_NAME = "sub_sticker_photo_name";
    public static final String SUB_STICKER_PHOTO_URL = "sub_sticker_photo_url";
    public static final String SUB_STICKER_DIR_NAME = "sub_sticker_dir_name";
    public static final String SUB_STICKER_IS_DOWNLOAD = "sub_sticker_is_download";
    /**
     * Every column except _id is TEXT NOT NULL, so a null argument to an insert violates the
     * constraint. Ids are stored as text, so lookups compare strings: "01" does not match "1".
     */
    public static final String CREATE_FRAMES =
            "CREATE TABLE " + FRAMES +
                    " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    FRAME_ID + " TEXT NOT NULL, " +
                    CATEGORY_ID + " TEXT NOT NULL, " +
                    FRAME_NAME + " TEXT NOT NULL, " +
                    PHOTO_NAME + " TEXT NOT NULL, " +
                    PHOTO_URL + " TEXT NOT NULL, " +
                    DIR_NAME + " TEXT NOT NULL, " +
                    IS_DOWNLOAD + " TEXT NOT NULL);";

    public static final String CREATE_STICKER_CATEGORY =
            "CREATE TABLE " + STICKER_CATEGORY +
                    " (" + S_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    STICKER_ID + " TEXT NOT NULL, " +
                    STICKER_NAME + " TEXT NOT NULL, " +
                    STICKER_PHOTO_NAME + " TEXT NOT NULL, " +
                    STICKER_PHOTO_URL + " TEXT NOT NULL, " +
                    STICKER_DIR_NAME + " TEXT NOT NULL, " +
                    STICKER_IS_DOWNLOAD + " TEXT NOT NULL);";

    /**
     * Reuses S_ID for its primary key. Rows are grouped by sub_sticker_category_id, which
     * getStickersbycategory selects on.
     */
    public static final String CREATE_SUB_STICKER =
            "CREATE TABLE " + SUB_STICKER +
                    " (" + S_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SUB_STICKER_ID + " TEXT NOT NULL, " +
                    SUB_STICKER_CATEGORY_ID + " TEXT NOT NULL, " +
                    SUB_STICKER_NAME + " TEXT NOT NULL, " +
                    SUB_STICKER_PHOTO_NAME + " TEXT NOT NULL, " +
                    SUB_STICKER_PHOTO_URL + " TEXT NOT NULL, " +
                    SUB_STICKER_DIR_NAME + " TEXT NOT NULL, " +
                    SUB_STICKER_IS_DOWNLOAD + " TEXT NOT NULL);";


    /**
     * Kept for onUpgrade, which needs an Activity to find the media directory, finish the task and
     * start Splash.
     */
    Activity activity;
    /**
     * openDataBase opens the file at whatever path this holds at the time of the call.
     */
    public static String DB_PATH = "";
    /**
     * Returned by getDB and assigned only by openDataBase, so getDB returns null until an open
     * succeeds. onCreate, onUpgrade and closeDB each declare their own db, which hides this field.
     */
    private static SQLiteDatabase db;

    public FramesDbHelper(Activity context) {
        // The database name and version come from string resources. The version is parsed with
        // Integer.parseInt, so a non-numeric value throws NumberFormatException here, and raising
        // the number triggers onUpgrade on the next open.
        super(context, context.getResources().getString(R.string.DataBaseName), null, Integer.parseInt(context.getResources().getString(R.string.DataBaseName_Version)));
        activity = context;
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Runs once, when the database file is first created. An SQLException is printed and
            // swallowed, so any table after the failing statement is left uncreated.
            db.execSQL(CREATE_FRAMES);
            db.execSQL(CREATE_STICKER_CATEGORY);
            db.execSQL(CREATE_SUB_STICKER);
            System.out.println("table created");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Each upgrade discards all rows in all three tables instead of migrating them;
            // onCreate then rebuilds the empty schema.
            db.execSQL("DROP TABLE IF EXISTS " + FRAMES);
            db.execSQL("DROP TABLE IF EXISTS " + STICKER_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + SUB_STICKER);
            onCreate(db);
            if (oldVersion < newVersion) {
                // getDir returns the app-private directory named by the app_name_new resource,
                // creating it if absent. Its contents are deleted so no stored files remain for
                // the dropped rows.
                ContextWrapper cw = new ContextWrapper(activity);
                File mediaStorageDir = cw.getDir(activity.getResources().getString(R.string.app_name_new),
                        Context.MODE_PRIVATE);
                String path = mediaStorageDir.getAbsolutePath();
                File dir = new File(path);
                deleteDirectory(dir);
                // finishAffinity closes this activity and those below it in the task, so the app
                // restarts at Splash with no older screens on the stack.
                activity.finishAffinity();
                Intent i = new Intent(activity, Splash.class);
                activity.startActivity(i);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The message prints before the insert, whether or not it succeeds.
     */
    public void insertframes(String frames_id, String category_id, String frame_name, String photo_name, String photo_url, String dir_name, String is_download) {
        // Each call adds a row. No _id is supplied and no other column is unique, so
        // CONFLICT_REPLACE never finds a clash, and inserting the same frame_id twice leaves two
        // rows.
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FRAME_ID, frames_id);
        cv.put(CATEGORY_ID, category_id);
        cv.put(FRAME_NAME, frame_name);
        cv.put(PHOTO_NAME, photo_name);
        cv.put(PHOTO_URL, photo_url);
        cv.put(DIR_NAME, dir_name);
        cv.put(IS_DOWNLOAD, is_download);
        System.out.println("frames inserted succesfully");
        sd.insertWithOnConflict(FRAMES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The category id goes into the sticker_id column; as in insertframes, a repeated id adds
     * another row.
     */
    public void insertsticker_category(String category_id, String category_name, String sticker_photo_name, String sticker_photo_url, String sticker_dir_name, String is_download) {
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STICKER_ID, category_id);
        cv.put(STICKER_NAME, category_name);
        cv.put(STICKER_PHOTO_NAME, sticker_photo_name);
        cv.put(STICKER_PHOTO_URL, sticker_photo_url);
        cv.put(STICKER_DIR_NAME, sticker_dir_name);
        cv.put(STICKER_IS_DOWNLOAD, is_download);
        System.out.println("sticker cat inserted succesfully");
        sd.insertWithOnConflict(STICKER_CATEGORY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * sticker_id becomes sub_sticker_id, the key that update_all_stickers, deletestickerbycatid
     * and Checkifstickersexist match on.
     */
    public void insertstickerbycategory(String sticker_id, String category_id, String stickerbycategory_name, String stickers_photo_name, String stickers_photo_url, String stickers_dir_name, String stickers_is_download) {
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SUB_STICKER_ID, sticker_id);
        cv.put(SUB_STICKER_CATEGORY_ID, category_id);
        cv.put(SUB_STICKER_NAME, stickerbycategory_name);
        cv.put(SUB_STICKER_PHOTO_NAME, stickers_photo_name);
        cv.put(SUB_STICKER_PHOTO_URL, stickers_photo_url);
        cv.put(SUB_STICKER_DIR_NAME, stickers_dir_name);
        cv.put(SUB_STICKER_IS_DOWNLOAD, stickers_is_download);
        System.out.println("stickers inserted succesfully");
        sd.insertWithOnConflict(SUB_STICKER, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets is_download on every Frames row with this frame_id, so duplicate rows for one id all
     * change, and no match changes nothing. A null id becomes the text "null" through
     * String.valueOf.
     */
    public void update_frame_data(String frame_id, String is_downaload) {
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(IS_DOWNLOAD, is_downaload);
        sd.update(FRAMES, cv, FRAME_ID + "=?", new String[]{String.valueOf(frame_id)});
        System.out.println("update succesfully");
    }

    /**
     * Matches on sticker_id, which insertsticker_category fills from its category_id argument.
     */
    public void update_stickercat_data(String sticker_category_id, String is_downaload) {
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STICKER_IS_DOWNLOAD, is_downaload);
        sd.update(STICKER_CATEGORY, cv, STICKER_ID + "=?", new String[]{String.valueOf(sticker_category_id)});
        System.out.println("update stickercat succesfully");
    }

    /**
     * Rows are matched on sub_sticker_id.
     */
    public void update_all_stickers(String sticker_id, String is_downaload) {
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SUB_STICKER_IS_DOWNLOAD, is_downaload);
        sd.update(SUB_STICKER, cv, SUB_STICKER_ID + "=?", new String[]{String.valueOf(sticker_id)});
        System.out.println("update succesfully");
    }

    /**
     * Overwrites the stored photo_url with the given path and sets is_download in the same update.
     */
    public void updatecatstickerpath(String sticker_category_id, String path, String is_downaload) {
        SQLiteDatabase sd = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STICKER_PHOTO_URL, path);
        cv.put(STICKER_IS_DOWNLOAD, is_downaload);
        sd.update(STICKER_CATEGORY, cv, STICKER_ID + "=?", new String[]{String.valueOf(sticker_category_id)});
        System.out.println("update stickercat succesfully");
    }

    /**
     * The caller owns and must close the cursor. The flag is compared as text, so a row stored
     * with any other string, such as "true", appears in neither this cursor nor
     * getRemainingFramedata.
     */
    public Cursor getFramedata() {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + FRAMES + " WHERE " + IS_DOWNLOAD + "='1'";
        return sd.rawQuery(select, null);
    }

    public Cursor getStickercategory() {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + STICKER_CATEGORY + " " + " WHERE " + STICKER_IS_DOWNLOAD + "='1'";
        return sd.rawQuery(select, null);
    }

    /**
     * Binds the category id as a parameter while the flag stays a literal, selecting the
     * downloaded stickers of that one category.
     */
    public Cursor getStickersbycategory(String sticker_category_id) {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + SUB_STICKER + " " + " WHERE " + SUB_STICKER_CATEGORY_ID + "=?" +
                " AND " + SUB_STICKER_IS_DOWNLOAD + "='1'";
        return sd.rawQuery(select, new String[]{String.valueOf(sticker_category_id)});
    }

    /**
     * Unfiltered: returns every sticker row regardless of category or is_download.
     */
    public Cursor getAllStickers() {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + SUB_STICKER;
        return sd.rawQuery(select, null);
    }

    /**
     * Counterpart of getFramedata, selecting rows whose flag is '0'.
     */
    public Cursor getRemainingFramedata() {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + FRAMES + " WHERE " + IS_DOWNLOAD + "='0'";
        return sd.rawQuery(select, null);
    }

    public Cursor getRemainingStickerdata() {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + STICKER_CATEGORY + " WHERE " + STICKER_IS_DOWNLOAD + "='0'";
        return sd.rawQuery(select, null);
    }

    /**
     * Deletes every Frames row with this frame_id. execSQL returns no count, so a missing id
     * passes silently.
     */
    public void deleteframe(String frame_id) {
        SQLiteDatabase sd = getWritableDatabase();
        String query = "DELETE FROM " + FRAMES + " WHERE " + FRAME_ID + "=?";
        sd.execSQL(query, new Object[]{String.valueOf(frame_id)});
    }

    public void deletestickercat(String category_id) {
        SQLiteDatabase sd = getWritableDatabase();
        sd.execSQL("DELETE FROM " + STICKER_CATEGORY + " WHERE " + STICKER_ID + "=?", new Object[]{String.valueOf(category_id)});
    }

    /**
     * Matches sub_sticker_id, so it removes the rows of one sticker id rather than a whole
     * category.
     */
    public void deletestickerbycatid(String sticker_id) {
        SQLiteDatabase sd = getWritableDatabase();
        String query = "DELETE FROM " + SUB_STICKER + " WHERE " + SUB_STICKER_ID + "=?";
        sd.execSQL(query, new Object[]{String.valueOf(sticker_id)});
    }

    /**
     * Clears only the Frames table; both sticker tables keep their rows.
     */
    public void deleteallrecord() {
        SQLiteDatabase sd = getWritableDatabase();
        sd.execSQL("delete from " + FRAMES);
    }

    /**
     * An empty cursor (getCount() of 0) means no row has this frame_id; the caller must close the
     * cursor either way.
     */
    public Cursor Checkifframesexist(String frames_id) {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + FRAMES + " WHERE " + FRAME_ID + "=?";
        return sd.rawQuery(select, new String[]{String.valueOf(frames_id)});
    }

    public Cursor Checkifstickercatexist(String StickerCategory_id) {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + STICKER_CATEGORY + " WHERE " + STICKER_ID + "=?";
        return sd.rawQuery(select, new String[]{String.valueOf(StickerCategory_id)});
    }

    public Cursor Checkifstickersexist(String StickerbyCategory_id) {
        SQLiteDatabase sd = getWritableDatabase();
        String select = "SELECT * FROM " + SUB_STICKER + " WHERE " + SUB_STICKER_ID + "=?";
        return sd.rawQuery(select, new String[]{String.valueOf(StickerbyCategory_id)});
    }

    /**
     * getReadableDatabase returns the helper's single cached connection, opening it if needed.
     * Closing it closes the connection every other method here uses, and the next
     * getWritableDatabase call reopens it.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Any exception is printed and caught here, so a failed open reaches no caller and leaves db
     * as it was.
     */
    public void openDataBase() throws SQLException {
        try {
            db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes children depth-first, then path itself, and returns only the result of that final
     * delete. Example: a directory holding one file and one subdirectory is emptied recursively,
     * then removed, giving true. A path that does not exist returns false. If listFiles returns
     * null, true is returned without deleting path. Failed child deletes are ignored, so any
     * leftover child makes the final delete return false.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }
}

/*
 * Runs the app's launch screen. After a fixed delay it checks the storage permissions and then
 * picks a route from what is on disk and in preferences. A first run asks the server for every
 * frame and sticker category for this package. A resumed first run downloads again what the
 * database still marks as remaining. A sync sends the saved sync time and applies the new and
 * deleted frames, sticker categories and stickers the server returns. Downloads go through
 * PRDownloader, and each callback writes a success or failure flag to the frames database, moves a
 * progress dialog, and saves the sync time once its whole stage has reported.
 */
package com.brirevio.flowerframes.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.arraylist.Category_Sticker_Arraylist;
import com.brirevio.flowerframes.arraylist.Frame_Arraylist;
import com.brirevio.flowerframes.arraylist.Sticker_Arraylist;
import com.brirevio.flowerframes.utility.ConnectionDetector;
import com.brirevio.flowerframes.utility.Constants;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MissingPermission lint warnings are turned off for the whole class. The delayed start checks
 * both storage permissions at run time before any download or file deletion begins.
 */
@SuppressLint("MissingPermission")
public class Splash extends Activity implements BillingProcessor.IBillingHandler {

    /**
     * getnewdata writes status, msg, frame_photo_url and last_synced in its background step and
     * reads them in its onPostExecute. getFramesByPackage declares its own fields with these names
     * and copies only its last_synced here, and only when it has no new frames. last_synced stays
     * empty until a reply sets it, and resume_perform uses that to decide whether a first-run
     * request is still needed. last_synced_time and category_id are read from preferences in
     * onCreate and sent by getnewdata.
     */
    String TAG = Splash.class.getSimpleName(), status = "", msg = "", frame_photo_url = "", sticker_photo_url = "", last_synced = "", category_id = "", last_synced_time = "";
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * This activity is passed as the handler, so the purchase and initialization callbacks further
     * down are delivered to it.
     */
    BillingProcessor billingProcessor;
    LayoutInflater inflater;
    /**
     * There are three sets of progress views, one per dialog. The unsuffixed set belongs to
     * alertDialog and the sync downloads. The _main set belongs to alertDialog_main and the frame
     * downloads of a first or resumed run. The _sub set belongs to alertDialog_sub and the sticker
     * category downloads of those runs. tv_note is shared and always points at the note of the
     * dialog built most recently.
     */
    TextView tv_note,  tv_image_downloaded, tv_images_total, tv_image_downloaded_main, tv_images_total_main, tv_image_downloaded_sub, tv_images_total_sub;
    ProgressBar progress_image_download, progress_image_download_main, progress_image_download_sub;
    /**
     * onDestroy dismisses whichever of these three dialogs is still showing.
     */
    AlertDialog alertDialog, alertDialog_main, alertDialog_sub;
    /**
     * Counters for the sync downloads started in getnewdata's onPostExecute. This responseCode is
     * the sync request's status and is separate from the field of the same name inside
     * getFramesByPackage.
     */
    int percentage, responseCode, imagecount = 0;
    GlobalFunction globalFunction;
    /**
     * Opened in onCreate and closed in onStop. The download callbacks query and update it as each
     * file reports.
     */
    FramesDbHelper framesDbHelper;
    /**
     * Set in onStop and cleared in onStart. It is checked before every dialog show or dismiss, so
     * a stopped activity does not touch its windows while downloads keep running.
     */
    boolean isfinish;
    /**
     * These work lists are filled from a cursor or a server reply. The download callbacks read
     * them by index and by size, so a list must not change while downloads for it are in flight.
     */
    ArrayList<Frame_Arraylist> frame_arraylist = new ArrayList<>(), deleted_frame_arraylist = new ArrayList<>();
    ArrayList<Category_Sticker_Arraylist> category_sticker_arraylist = new ArrayList<>(), delete_category_sticker_arraylist = new ArrayList<>();
    ArrayList<Sticker_Arraylist> sticker_arraylist = new ArrayList<>(), delete_sticker_arraylist = new ArrayList<>();
    /**
     * Reused for each sticker category's folder, which is created before that category's image is
     * downloaded.
     */
    File Sub_Category_Directory;
    String package_name = "";
    /**
     * The frame and category counters belong to the first and resumed runs, and each stage ends
     * when its counter equals its list size. pending_downloads is the sync countdown: getnewdata's
     * onPostExecute sets it and sync_perform lowers it.
     */
    int total_downloaded_frames = 0, percentage_frame = 0, total_downloaded_stickers = 0, percentage_stickers = 0, pending_downloads = 0;
    /**
     * Each request task assigns this connection before using it, so it holds the connection of
     * whichever task ran last.
     */
    HttpURLConnection con;
    ConnectionDetector connectionDetector;
    /**
     * The handler posts the delayed start on the main thread. route keeps that runnable so onStop
     * and onStart can cancel it and post it again. routed turns true once the runnable has run, so
     * onStart never posts it a second time.
     */
    Handler handler = new Handler();
    Runnable route;
    boolean routed;

    /**
     * Clears the stopped flag so that dialogs can be shown again after a restart, and waits the
     * splash time again if onStop cancelled the start before it ran.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isfinish = false;
        if (route != null && !routed) {
            // The first onStart comes right after onCreate. It removes the runnable onCreate
            // posted and posts it again, so the delay counts from here and only one copy is
            // pending.
            handler.removeCallbacks(route);
            handler.postDelayed(route, Constants.splash_time);
        }
    }

    /**
     * Sets up the screen, database, preferences and billing, then posts the delayed start that
     * chooses a route.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        globalFunction = new GlobalFunction(this);
        globalFunction.set_locale_language();
        framesDbHelper = new FramesDbHelper(this);
        // Opened before the delayed start is posted, because each route reads or writes it.
        framesDbHelper.openDataBase();
        connectionDetector = new ConnectionDetector(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflater = LayoutInflater.from(this);
        sharedPreferenceManager = new SharedPreferenceManager(this);
        billingProcessor = new BillingProcessor(this, getResources().getString(R.string.base64), this);
        // Both values are read once here, so getnewdata sends them exactly as they were when this
        // activity was created.
        last_synced_time = sharedPreferenceManager.getlast_sync_time();
        category_id = sharedPreferenceManager.getCategoryid();

        ContextWrapper cw = new ContextWrapper(this);

        // The frames folder sits inside the app's private directory. Whether it exists is what
        // separates a first run from the later routes below.
        final File directory = cw.getDir(getResources().getString(R.string.app_name_new), MODE_PRIVATE); // Make sure to use MODE_PRIVATE
        final File Frame_Directory = new File(directory.getAbsolutePath(), getResources().getString(R.string.frame_directory_name));

        // The delayed runnable is cancelled in onStop and posted again in onStart, so it runs only
        // while the screen is shown.
        handler.postDelayed(route = new Runnable() {
            @Override
            public void run() {
                // Set before any branch runs. A later onStart therefore will not post this
                // runnable again, even while a request or download started here is still in
                // progress.
                routed = true;
                // Both read and write access to external storage are needed. If either is missing,
                // the permission screen opens and this activity finishes without touching any
                // files.
                if (!weHavePermissionTowriteExternalStorage() || !weHavePermissionToReadExternalStorage()) {
                    Intent intent = new Intent(getApplicationContext(), GetPermission.class);
                    startActivity(intent);
                    finish();
                } else {
                    // With no frames folder this is a first run: the folders are made and the full
                    // list for this package is requested.
                    if (!Frame_Directory.exists()) {
                        globalFunction.makedirectories();
                        downloadimages();
                    } else {
                        // A saved sync time means an earlier first run finished. Here the time is
                        // read again from preferences, not from the field filled in onCreate.
                        if (!sharedPreferenceManager.getlast_sync_time().equals("")) {
                            // Online, only the changes since that time are fetched. Offline, the
                            // frames screen opens with whatever is already on disk.
                            if (connectionDetector.isConnectingToInternet()) {
                                new getnewdata().execute();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), Activity_Frames.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // No sync time but a frames folder means the first run stopped early.
                            // The frames the database still reports as remaining are downloaded
                            // again, then the remaining sticker categories (checkstickerdata), and
                            // then the first-run request asks once more for what is new and for
                            // the sync time (resume_perform).
                            Cursor cursor = framesDbHelper.getRemainingFramedata();
                            // Cleared first so the list holds only the rows this cursor returns.
                            frame_arraylist.clear();
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            // Column positions 1, 4, 5 and 6 are read as id, file
                                            // name, base URL and folder name, in the order the
                                            // Frame_Arraylist constructor takes them.
                                            String id = cursor.getString(1);
                                            String photo = cursor.getString(4);
                                            String photo_url = cursor.getString(5);
                                            String directory_name = cursor.getString(6);

                                            frame_arraylist.add(new Frame_Arraylist(id, photo, photo_url, directory_name));
                                        } while (cursor.moveToNext());
                                    }
                                } else {
                                    // An empty result, like a null cursor below, still calls
                                    // makedirectories before the sticker categories are checked.
                                    globalFunction.makedirectories();
                                }
                                cursor.close();
                            } else {
                                globalFunction.makedirectories();
                            }

                            // A progress dialog is built only when frames remain to be downloaded.
                            if (frame_arraylist.size() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                                View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                                builder.setView(dialogView);

                                // Both outside touches and the back key are turned off, so the
                                // user cannot close the dialog while downloads run.
                                alertDialog_main = builder.create();
                                alertDialog_main.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                alertDialog_main.setCanceledOnTouchOutside(false);
                                alertDialog_main.setCancelable(false);

                                tv_note = dialogView.findViewById(R.id.tv_note);
                                tv_note.setText(getResources().getString(R.string.please_wait_text1) + " & " + getResources().getString(R.string.dontminimizeapp));

                                progress_image_download_main = dialogView.findViewById(R.id.progress_image_download);
                                tv_image_downloaded_main = dialogView.findViewById(R.id.tv_image_downloaded);
                                tv_images_total_main = dialogView.findViewById(R.id.tv_images_total);

                                alertDialog_main.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                // After onStop the dialog is built but not shown, and the
                                // downloads below still start.
                                if (!isfinish) {
                                    alertDialog_main.show();
                                }
                                tv_image_downloaded_main.setText("0");
                                // The total appears as "/N" beside the running count. For four
                                // frames the dialog starts as "0" and "/4".
                                tv_images_total_main.setText("/" + frame_arraylist.size());

                                // All downloads start at once and may report in any order. Each
                                // callback finds its own row through finalI, not through the
                                // counter.
                                for (int i=0;i<frame_arraylist.size();i++){
                                    final int finalI = i;
                                    // The URL is the stored base URL, a slash, then the file name.
                                    // The file is saved in the frames folder under that same name.
                                    PRDownloader.download(frame_arraylist.get(i).getPhoto_url() + "/" + frame_arraylist.get(i).getPhoto(), globalFunction.getFrameDirectorypath(), frame_arraylist.get(i).getPhoto())
                                            .build()
                                            .setOnProgressListener(new OnProgressListener() {
                                                // Progress within a single file is not shown. The
                                                // bar moves only when a whole file reports.
                                                @SuppressLint("SetTextI18n")
                                                @Override
                                                public void onProgress(Progress progress) {

                                                }
                                            })
                                            .start(new OnDownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {
                                                    total_downloaded_frames=total_downloaded_frames+1;
                                                    // This is the integer percentage of files that have
                                                    // reported. With 3 frames the second report gives 2
                                                    // * 100 / 3 = 66, and the third gives 100.
                                                    percentage_frame = total_downloaded_frames * 100 / frame_arraylist.size();
                                                    progress_image_download_main.setProgress(percentage_frame);
                                                    tv_image_downloaded_main.setText(total_downloaded_frames + "");

                                                    // The flag is written only if the frame's row still
                                                    // exists. A success writes "1" and an error writes
                                                    // "0".
                                                    Cursor cursor = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                    if (cursor!=null){
                                                        if (cursor.getCount()>0){
                                                            framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(),"1");
                                                        }
                                                        cursor.close();
                                                    }
                                                    // The stage ends when the counter reaches the list
                                                    // size. Failed files are counted as well, so one
                                                    // failure does not stall the run.
                                                    if (total_downloaded_frames == frame_arraylist.size()) {
                                                        if (!isfinish) {
                                                            alertDialog_main.dismiss();
                                                        }

                                                        // The counter reaches the list size only once, so
                                                        // exactly one callback starts the sticker stage.
                                                        checkstickerdata();
                                                    }
                                                }

                                                @Override
                                                public void onError(com.downloader.Error error) {
                                                    // An error is counted the same way as a success, so
                                                    // the counter still reaches the list size.
                                                    total_downloaded_frames=total_downloaded_frames+1;
                                                    percentage_frame = total_downloaded_frames * 100 / frame_arraylist.size();
                                                    progress_image_download_main.setProgress(percentage_frame);
                                                    tv_image_downloaded_main.setText(total_downloaded_frames + "");
                                                    Cursor cursor = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                    if (cursor!=null){
                                                        if (cursor.getCount()>0){
                                                            // A failed frame gets "0" here, where a finished one
                                                            // gets "1".
                                                            framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(),"0");
                                                        }
                                                        cursor.close();
                                                    }

                                                    if (total_downloaded_frames == frame_arraylist.size()) {
                                                        if (!isfinish) {
                                                            alertDialog_main.dismiss();
                                                        }
                                                        checkstickerdata();
                                                    }
                                                }
                                            });
                                }
                            } else {
                                // With no frames left the sticker stage starts straight away,
                                // without a dialog for frames.
                                checkstickerdata();
                            }
                        }
                    }
                }
            }
        }, Constants.splash_time);
    }

    //region Permission Methods
    private boolean weHavePermissionTowriteExternalStorage() {
        // True only if WRITE_EXTERNAL_STORAGE is granted at the moment of the call. The delayed
        // start checks it every time it runs.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean weHavePermissionToReadExternalStorage() {
        // The same check for READ_EXTERNAL_STORAGE. The start needs both permissions.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    //endregion

    //region Override Methods_IabListener
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d(TAG, "productId->" + productId);
        // Only the "remove_ad" product is recorded. Any other product id is logged and otherwise
        // ignored.
        if (productId.equals("remove_ad")) {
            sharedPreferenceManager.set_Remove_Ad(true);
        }
    }

    /**
     * Restored history and billing errors are not acted on, so the ad flag keeps whatever value
     * preferences last held.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        // Once billing is ready, the owned state is checked, so a purchase made on an earlier run
        // is recorded as well. This class only ever sets the flag to true.
        if (billingProcessor.isPurchased("remove_ad")) {
            sharedPreferenceManager.set_Remove_Ad(true);
        }
    }
    //endregion

    //region Check_Sticker_Data_Method
    public void checkstickerdata() {
        // Re-downloads sticker category images that the database still reports as remaining, then
        // goes on with resume_perform. With none remaining, it goes on at once.
        Cursor cursor = framesDbHelper.getRemainingStickerdata();
        // Clearing first means the database rows alone decide which categories are fetched here,
        // whatever the list held before.
        category_sticker_arraylist.clear();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                System.out.println("sticker cat count-->" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // These column positions differ from the frame query: 1, 3, 4 and 5 are
                        // read as id, file name, base URL and category name.
                        String id = cursor.getString(1);
                        String photo = cursor.getString(3);
                        String photo_url = cursor.getString(4);
                        String category_name = cursor.getString(5);

                        // The constructor takes the category name second and the base URL last.
                        // "no" fills the fourth argument, as it does wherever this list is built
                        // in this class.
                        category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, category_name, photo, "no", photo_url));
                    } while (cursor.moveToNext());
                }
            } else {
                // With nothing remaining, the next step runs at once. The list stays empty, so no
                // dialog is built below, and the cursor is closed after that call returns.
                resume_perform();
            }
            cursor.close();
        } else {
            resume_perform();
        }

        // Non-empty only when the cursor returned rows.
        if (category_sticker_arraylist.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View dialogView = inflater.inflate(R.layout.dialog_progress, null);
            builder.setView(dialogView);

            alertDialog_sub = builder.create();
            alertDialog_sub.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog_sub.setCanceledOnTouchOutside(false);
            alertDialog_sub.setCancelable(false);

            progress_image_download_sub = dialogView.findViewById(R.id.progress_image_download);
            tv_image_downloaded_sub = dialogView.findViewById(R.id.tv_image_downloaded);
            tv_images_total_sub = dialogView.findViewById(R.id.tv_images_total);
            tv_note = dialogView.findViewById(R.id.tv_note);
            tv_note.setText(getResources().getString(R.string.please_wait_text2));

            alertDialog_sub.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Shown only while the activity is started. The downloads below run either way.
            if (!isfinish) {
                alertDialog_sub.show();
            }

            tv_image_downloaded_sub.setText("0");
            tv_images_total_sub.setText("/" + category_sticker_arraylist.size());
            // Reset so this list's count starts from zero before it is compared with the list
            // size.
            total_downloaded_stickers = 0;

            for (int i = 0; i < category_sticker_arraylist.size(); i++) {
                // Each category gets its own folder, named after it. The category image itself is
                // saved one level up, in the category root passed to the downloader.
                Sub_Category_Directory = new File(globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getCategory_name());
                if (!Sub_Category_Directory.exists()) {
                    Sub_Category_Directory.mkdirs();
                }

                final int finalI = i;

                // Unlike the frame URLs, base URL and file name are joined with no separator here,
                // so any slash must already be part of the stored base URL.
                PRDownloader.download(category_sticker_arraylist.get(i).getPhoto_url() + category_sticker_arraylist.get(i).getPhoto(), globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getPhoto())
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                total_downloaded_stickers=total_downloaded_stickers+1;
                                // With 4 categories the third report gives 3 * 100 / 4 = 75.
                                percentage_stickers = total_downloaded_stickers * 100 / category_sticker_arraylist.size();
                                progress_image_download_sub.setProgress(percentage_stickers);
                                tv_image_downloaded_sub.setText(total_downloaded_stickers + "");

                                // Marks this category "1" only if its row still exists. A row
                                // removed in the meantime gets no flag.
                                Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                if (cursor!=null){
                                    if (cursor.getCount()>0){
                                        framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"1");
                                    }
                                    cursor.close();
                                }

                                // resume_perform runs once every category has reported,
                                // whether each one succeeded or failed.
                                if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                    if (!isfinish) {
                                        alertDialog_sub.dismiss();
                                    }

                                    resume_perform();
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // An error still counts toward the total, and the row's flag is
                                // written as "0" instead of "1".
                                total_downloaded_stickers=total_downloaded_stickers+1;
                                percentage_stickers = total_downloaded_stickers * 100 / category_sticker_arraylist.size();
                                progress_image_download_sub.setProgress(percentage_stickers);
                                tv_image_downloaded_sub.setText(total_downloaded_stickers + "");

                                Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                if (cursor!=null){
                                    if (cursor.getCount()>0){
                                        framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"0");
                                    }
                                    cursor.close();
                                }

                                if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                    if (!isfinish) {
                                        alertDialog_sub.dismiss();
                                    }

                                    resume_perform();
                                }
                            }
                        });
            }
        }
    }
    //endregion

    //region Delete_Directory_Method
    public boolean deleteDirectory(File directory) {
        // Deletes a file or a folder tree depth first, because a folder can be deleted only once
        // it is empty.
        if (directory.exists()) {
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                // listFiles returns null when the folder cannot be listed. The method then returns
                // true without deleting anything.
                if (files == null) {
                    return true;
                }

                // The results of the child deletions are not checked. Only the final delete
                // decides the return value.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            } else {
                directory.delete();
            }
        }
        // Returns false if the path no longer exists, or if entries that could not be removed keep
        // the folder from being deleted.
        return directory.delete();
    }
    //endregion

    //region Other_Methods
    private void downloadimages() {
        // Builds the first-run progress dialog but does not show it. getFramesByPackage shows it
        // when a successful reply arrives, and its callbacks fill these views.
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
        View dialogView = inflater.inflate(R.layout.dialog_progress, null);
        builder.setView(dialogView);

        alertDialog_main = builder.create();
        alertDialog_main.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog_main.setCanceledOnTouchOutside(false);
        alertDialog_main.setCancelable(false);

        tv_note = dialogView.findViewById(R.id.tv_note);
        tv_note.setText(getResources().getString(R.string.please_wait_text1) + " & " + getResources().getString(R.string.dontminimizeapp));

        progress_image_download_main = dialogView.findViewById(R.id.progress_image_download);
        tv_image_downloaded_main = dialogView.findViewById(R.id.tv_image_downloaded);
        tv_images_total_main = dialogView.findViewById(R.id.tv_images_total);

        alertDialog_main.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Without a connection the first-run request is not sent: a message appears and the frames
        // screen opens. No sync time is saved, so once the frames folder exists, the next start
        // takes the resume branch.
        if (connectionDetector.isConnectingToInternet()) {
            new getFramesByPackage().execute();
        } else {
            globalFunction.showToast(getResources().getString(R.string.internet_not_available));
            intent_perform();
        }
    }
    //endregion

    //region Activity_LifeCycle_Methods
    @Override
    protected void onDestroy() {
        // Each dialog is dismissed only while it is showing, so no window is left attached to the
        // finished activity. Any exception is ignored, so super.onDestroy is still reached.
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }

            if (alertDialog_main != null) {
                if (alertDialog_main.isShowing()) {
                    alertDialog_main.dismiss();
                }
            }

            if (alertDialog_sub != null) {
                if (alertDialog_sub.isShowing()) {
                    alertDialog_sub.dismiss();
                }
            }
            // Also hides the request progress dialog that the two tasks show in onPreExecute.
            globalFunction.hidedialog();
        } catch (Exception e) {
            //do nothing
        }
        super.onDestroy();
    }

    /**
     * isfinish is set before the database is closed. Pending callbacks check it before touching
     * dialogs. A start still waiting for the splash time is cancelled until onStart.
     */
    @Override
    protected void onStop() {
        isfinish = true;
        handler.removeCallbacks(route);
        if (framesDbHelper != null){
            framesDbHelper.closeDB();
        }
        super.onStop();
    }
    //endregion

    //region AsyncTask
    public class getFramesByPackage extends AsyncTask<Void, Object, Void> {
        /**
         * These shadow the activity fields of the same names, so this reply stays separate from a
         * sync's. Only last_synced is handed to the activity, and only when no frame is new.
         */
        int responseCode = 0;
        String status = "", msg = "", frame_photo_url = "", sticker_photo_url = "", last_synced = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The request dialog is skipped after onStop. onPostExecute hides it under the same
            // check.
            if (!isfinish) {
                globalFunction.showdialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The form parameters are sent in the POST body, not in the URL.
                URL url = new URL(getResources().getString(R.string.url) + "getFramesByPackage?");
                // Both values are URL-encoded, so the body is plain ASCII and its byte length
                // equals its character count.
                String postParam = "package=" + URLEncoder.encode(getPackageName(), "UTF-8")+
                        "&os=" + URLEncoder.encode("android", "UTF-8");

                Log.d(getClass().getSimpleName(), "url->" + url + "?" + postParam);
                con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);

                con.setRequestMethod("POST");
                // Fixed-length streaming needs the exact byte count before anything is written.
                // getBytes uses the default charset, which gives the same count for this ASCII
                // body.
                con.setFixedLengthStreamingMode(postParam.getBytes().length);

                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.addRequestProperty("Cache-Control", "no-cache");

                // Closing the writer flushes and closes the output stream, so the body is fully
                // sent before the response is read.
                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(postParam);
                out.close();

                // Read before the body. For a status of 400 or more, getInputStream throws, and
                // the catch runs with responseCode already set, so onPostExecute still branches on
                // the real code.
                responseCode = con.getResponseCode();
                String response = "";
                Scanner inStream = new Scanner(con.getInputStream());
                // Lines are joined with no separator. The JSON parser does not need the line
                // breaks.
                while (inStream.hasNextLine())
                    response += (inStream.nextLine());
                Log.d("getstickerbycat->", "getstickerbycat->" + response);
                // Only a 200 reply is parsed. getString throws if any of these keys is missing,
                // which ends parsing early in the catch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    msg = jsonObject.getString("message");
                    frame_photo_url = jsonObject.getString("frame_photo_url");
                    // Both base URLs are saved to preferences before the status is checked.
                    sharedPreferenceManager.setframe_photo_url(frame_photo_url);
                    sticker_photo_url = jsonObject.getString("sticker_photo_url");
                    sharedPreferenceManager.setsticker_photo_url(sticker_photo_url);
                    last_synced = jsonObject.getString("last_synced");

                    if (status.equals("success")) {
                        if (jsonObject.has("Frames")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Frames");
                            // Cleared so that only this reply's new frames are downloaded below.
                            frame_arraylist.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String category_id = jsonArray.getJSONObject(i).getString("category_id");
                                // Written once per frame, so preferences end up holding the
                                // category id of the last frame in the array. On a later start,
                                // getnewdata sends that value.
                                sharedPreferenceManager.setCategory_id(category_id);
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                // A file name that resolves outside the frames folder, such as one
                                // containing "../", is skipped before it reaches the database or a
                                // download path.
                                if (!isInsideDirectory(globalFunction.getFrameDirectorypath(), photo)) {
                                    continue;
                                }

                                // A frame is queued and inserted with flag "0" when no row has its
                                // id, or when the lookup returns no cursor at all. Rows that
                                // already exist are left unchanged, so a repeated first run does
                                // not insert them twice.
                                Cursor cursor = framesDbHelper.Checkifframesexist(id);
                                if (cursor!=null){
                                    if (cursor.getCount()<=0){
                                        frame_arraylist.add(new Frame_Arraylist(id, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name)));
                                        framesDbHelper.insertframes(id, category_id, name, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name), "0");
                                    }
                                }else {
                                    frame_arraylist.add(new Frame_Arraylist(id, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name)));
                                    framesDbHelper.insertframes(id, category_id, name, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name), "0");
                                }
                            }
                        }

                        if (jsonObject.has("Stickers")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Stickers");
                            // The whole raw array is stored in preferences as text, including any
                            // entries the checks below skip.
                            sharedPreferenceManager.setsticker_json_array(jsonArray.toString());
                            for (int i=0;i<jsonArray.length();i++){
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                String photo_url = jsonArray.getJSONObject(i).getString("photo_url");
                                // The category name becomes a folder name and the photo a file
                                // name, so both must resolve inside the category root.
                                if (!isInsideDirectory(globalFunction.getCategoryDirectorypath(), name)
                                        || !isInsideDirectory(globalFunction.getCategoryDirectorypath(), photo)) {
                                    continue;
                                }

                                Cursor cursor = framesDbHelper.Checkifstickercatexist(id);
                                if (cursor!=null){
                                    if (cursor.getCount()<=0){
                                        category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, name, photo, "no", photo_url));
                                        framesDbHelper.insertsticker_category(id,name,photo,photo_url,name,"0");
                                    }
                                }else {
                                    category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, name, photo, "no", photo_url));
                                    framesDbHelper.insertsticker_category(id,name,photo,photo_url,name,"0");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Shown by onPostExecute when a 200 reply could not be read.
                msg = getResources().getString(R.string.internet_not_available);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (!isfinish) {
                    globalFunction.hidedialog();
                }

                // Only a 200 response with status "success" starts downloads. Any other answer or
                // a failed request shows why and opens the frames screen. With no sync time saved,
                // the next start resumes the first run.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (status.equals("success")) {
                        if (!isfinish) {
                            // The dialog built by downloadimages is shown now. After onStop it
                            // stays hidden while the downloads still run.
                            alertDialog_main.show();
                        }

                        try {
                            tv_image_downloaded_main.setText("0");
                            tv_images_total_main.setText("/" + frame_arraylist.size());
                            // Reset so this reply's frames are counted from zero.
                            total_downloaded_frames = 0;
                            for (int i=0;i<frame_arraylist.size();i++){
                                final int finalI = i;
                                // Every frame uses this reply's base URL, the same value each
                                // queued item was built with.
                                PRDownloader.download(frame_photo_url + "/" + frame_arraylist.get(i).getPhoto(), globalFunction.getFrameDirectorypath(), frame_arraylist.get(i).getPhoto())
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onProgress(Progress progress) {

                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                total_downloaded_frames=total_downloaded_frames+1;
                                                // With 5 frames the fifth report gives 5 * 100 / 5 =
                                                // 100, and the check below ends the stage.
                                                percentage_frame = total_downloaded_frames * 100 / frame_arraylist.size();
                                                progress_image_download_main.setProgress(percentage_frame);
                                                tv_image_downloaded_main.setText(total_downloaded_frames + "");
                                                Cursor cursor = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(),"1");
                                                    }
                                                    cursor.close();
                                                }

                                                // Only the final report, success or error, moves on
                                                // to the sticker categories.
                                                if (total_downloaded_frames == frame_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog_main.dismiss();
                                                    }

                                                    // The category dialog is built inside the last frame
                                                    // callback, so it appears only after the frame
                                                    // dialog is dismissed.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                                                    View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                                                    builder.setView(dialogView);

                                                    alertDialog_sub = builder.create();
                                                    alertDialog_sub.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    alertDialog_sub.setCanceledOnTouchOutside(false);
                                                    alertDialog_sub.setCancelable(false);

                                                    progress_image_download_sub = dialogView.findViewById(R.id.progress_image_download);
                                                    tv_image_downloaded_sub = dialogView.findViewById(R.id.tv_image_downloaded);
                                                    tv_images_total_sub = dialogView.findViewById(R.id.tv_images_total);
                                                    tv_note = dialogView.findViewById(R.id.tv_note);
                                                    tv_note.setText(getResources().getString(R.string.please_wait_text2));

                                                    alertDialog_sub.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                                    if (!isfinish) {
                                                        alertDialog_sub.show();
                                                    }

                                                    tv_image_downloaded_sub.setText("0");
                                                    // The total shown is the number of categories queued
                                                    // in the list at this moment.
                                                    tv_images_total_sub.setText("/" + category_sticker_arraylist.size());
                                                    total_downloaded_stickers = 0;

                                                    try {
                                                        for (int i = 0; i < category_sticker_arraylist.size(); i++) {
                                                            // Each category's own folder is created ahead of its
                                                            // download. The category image is saved one level
                                                            // up, in the category root.
                                                            Sub_Category_Directory = new File(globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getCategory_name());
                                                            if (!Sub_Category_Directory.exists()) {
                                                                Sub_Category_Directory.mkdirs();
                                                            }

                                                            final int finalI = i;

                                                            // No separator is added between base URL and file
                                                            // name, the same as in checkstickerdata.
                                                            PRDownloader.download(category_sticker_arraylist.get(i).getPhoto_url() + category_sticker_arraylist.get(i).getPhoto(), globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getPhoto())
                                                                    .build()
                                                                    .setOnProgressListener(new OnProgressListener() {
                                                                        @Override
                                                                        public void onProgress(Progress progress) {

                                                                        }
                                                                    })
                                                                    .start(new OnDownloadListener() {
                                                                        @Override
                                                                        public void onDownloadComplete() {
                                                                            total_downloaded_stickers=total_downloaded_stickers+1;
                                                                            // Percentages are truncated: 1 of 3 categories gives
                                                                            // 33.
                                                                            percentage_stickers = total_downloaded_stickers * 100 / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");
                                                                            Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                                                            if (cursor!=null){
                                                                                if (cursor.getCount()>0){
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"1");
                                                                                }
                                                                                cursor.close();
                                                                            }

                                                                            // When every category has reported, this reply's
                                                                            // sync time is saved, which marks the first run as
                                                                            // complete, and the frames screen opens.
                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                                                                if (!isfinish) {
                                                                                    alertDialog_sub.dismiss();
                                                                                }
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(com.downloader.Error error) {
                                                                            // A failed category still counts. The first run
                                                                            // therefore completes and saves its sync time even
                                                                            // if some images failed, and those rows keep flag
                                                                            // "0".
                                                                            total_downloaded_stickers=total_downloaded_stickers+1;
                                                                            percentage_stickers = total_downloaded_stickers * 100 / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");
                                                                            Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                                                            if (cursor!=null){
                                                                                if (cursor.getCount()>0){
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"0");
                                                                                }
                                                                                cursor.close();
                                                                            }

                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                                                                if (!isfinish) {
                                                                                    alertDialog_sub.dismiss();
                                                                                }
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                        // With no new sticker category no callback
                                                        // reports, so the stage ends here.
                                                        if (category_sticker_arraylist.size() == 0) {
                                                            if (!isfinish) {
                                                                alertDialog_sub.dismiss();
                                                            }
                                                            sharedPreferenceManager.setlast_synced(last_synced);
                                                            intent_perform();
                                                        }
                                                    } catch (Exception e) {
                                                        //do nothing
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // A failed frame counts toward the total just like a
                                                // finished one, so the sticker stage still starts.
                                                total_downloaded_frames=total_downloaded_frames+1;
                                                percentage_frame = total_downloaded_frames * 100 / frame_arraylist.size();
                                                progress_image_download_main.setProgress(percentage_frame);
                                                tv_image_downloaded_main.setText(total_downloaded_frames + "");
                                                Cursor cursor = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(),"0");
                                                    }
                                                    cursor.close();
                                                }

                                                if (total_downloaded_frames == frame_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog_main.dismiss();
                                                    }

                                                    // This is the same category stage as in
                                                    // onDownloadComplete. Whichever frame callback
                                                    // reports last builds it.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                                                    View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                                                    builder.setView(dialogView);

                                                    alertDialog_sub = builder.create();
                                                    alertDialog_sub.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    alertDialog_sub.setCanceledOnTouchOutside(false);
                                                    alertDialog_sub.setCancelable(false);

                                                    progress_image_download_sub = dialogView.findViewById(R.id.progress_image_download);
                                                    tv_image_downloaded_sub = dialogView.findViewById(R.id.tv_image_downloaded);
                                                    tv_images_total_sub = dialogView.findViewById(R.id.tv_images_total);
                                                    tv_note = dialogView.findViewById(R.id.tv_note);
                                                    tv_note.setText(getResources().getString(R.string.please_wait_text2));

                                                    alertDialog_sub.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                                    if (!isfinish) {
                                                        alertDialog_sub.show();
                                                    }

                                                    tv_image_downloaded_sub.setText("0");
                                                    tv_images_total_sub.setText("/" + category_sticker_arraylist.size());
                                                    total_downloaded_stickers = 0;

                                                    try {
                                                        for (int i = 0; i < category_sticker_arraylist.size(); i++) {
                                                            Sub_Category_Directory = new File(globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getCategory_name());
                                                            if (!Sub_Category_Directory.exists()) {
                                                                Sub_Category_Directory.mkdirs();
                                                            }

                                                            final int finalI = i;

                                                            // Categories download in parallel, and each callback
                                                            // updates only its own row, found through finalI.
                                                            PRDownloader.download(category_sticker_arraylist.get(i).getPhoto_url() + category_sticker_arraylist.get(i).getPhoto(), globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getPhoto())
                                                                    .build()
                                                                    .setOnProgressListener(new OnProgressListener() {
                                                                        @Override
                                                                        public void onProgress(Progress progress) {

                                                                        }
                                                                    })
                                                                    .start(new OnDownloadListener() {
                                                                        @Override
                                                                        public void onDownloadComplete() {
                                                                            total_downloaded_stickers=total_downloaded_stickers+1;
                                                                            percentage_stickers = total_downloaded_stickers * 100 / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");

                                                                            Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                                                            if (cursor!=null){
                                                                                if (cursor.getCount()>0){
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"1");
                                                                                }
                                                                                cursor.close();
                                                                            }

                                                                            // The sync time is saved and the screen changed
                                                                            // once, in whichever category callback reports last.
                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                                                                if (!isfinish) {
                                                                                    alertDialog_sub.dismiss();
                                                                                }
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(com.downloader.Error error) {
                                                                            // Errors write "0" for the row and still count, so
                                                                            // this branch ends the stage too.
                                                                            total_downloaded_stickers=total_downloaded_stickers+1;
                                                                            percentage_stickers = total_downloaded_stickers * 100 / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");

                                                                            Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                                                            if (cursor!=null){
                                                                                if (cursor.getCount()>0){
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"0");
                                                                                }
                                                                                cursor.close();
                                                                            }

                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                                                                if (!isfinish) {
                                                                                    alertDialog_sub.dismiss();
                                                                                }
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                        // With no new sticker category no callback
                                                        // reports, so the stage ends here.
                                                        if (category_sticker_arraylist.size() == 0) {
                                                            if (!isfinish) {
                                                                alertDialog_sub.dismiss();
                                                            }
                                                            sharedPreferenceManager.setlast_synced(last_synced);
                                                            intent_perform();
                                                        }
                                                    } catch (Exception e) {
                                                        //do nothing
                                                    }
                                                }
                                            }
                                        });
                            }
                            // With no new frame no callback reports: the sticker categories still
                            // listed as remaining (the new ones among them) are downloaded by
                            // checkstickerdata, which then saves this answer's sync time.
                            if (frame_arraylist.size() == 0) {
                                if (!isfinish) {
                                    alertDialog_main.dismiss();
                                }
                                // Copies this task's sync time onto the activity field, which the
                                // task's own field shadows. When checkstickerdata reaches
                                // resume_perform, it finds the value set and saves it instead of
                                // sending another first-run request.
                                Splash.this.last_synced = last_synced;
                                checkstickerdata();
                            }
                        } catch (Exception e) {
                            //do nothing
                        }
                    } else {
                        // A 200 reply with any other status shows the server's message. No sync
                        // time is saved.
                        globalFunction.showToast(msg);
                        intent_perform();
                    }
                } else if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    // 201, 204, 404 and any other code all take the same path: a connection
                    // message, then the frames screen, with no sync time saved.
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                    intent_perform();
                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                    intent_perform();
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                    intent_perform();
                } else {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                    intent_perform();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sync request. It sends the saved category id and sync time, applies what the reply lists as
     * new or deleted to the database and the files, and saves the new sync time only after every
     * download it starts has reported.
     */
    public class getnewdata extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isfinish) {
                globalFunction.showdialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(getResources().getString(R.string.url) + "getnewdata?");
                // Both values come from preferences as read in onCreate. After a first run,
                // category_id is the category of the last frame in that reply.
                String postParam = "category_id=" + URLEncoder.encode(category_id, "UTF-8") +
                        "&last_synced=" + URLEncoder.encode(last_synced_time, "UTF-8");

                Log.d(getClass().getSimpleName(), "url->" + url + "?" + postParam);
                con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);

                con.setRequestMethod("POST");
                con.setFixedLengthStreamingMode(postParam.getBytes().length);

                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.addRequestProperty("Cache-Control", "no-cache");

                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(postParam);
                out.close();

                // Same status handling as the first-run request, except that this writes the
                // activity's own fields. For a status of 400 or more, getInputStream throws with
                // the code already stored.
                responseCode = con.getResponseCode();
                String response = "";
                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                    response += (inStream.nextLine());
                Log.d("getstickerbycat->", "getstickerbycat->" + response);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    msg = jsonObject.getString("message");
                    // The frame base URL is taken only on success. Otherwise the field keeps its
                    // earlier value.
                    if (status.equals("success")) {
                        frame_photo_url = jsonObject.getString("frame_photo_url");
                    }
                    // Read for any 200 reply, but saved only after a successful sync's downloads
                    // have all reported.
                    last_synced = jsonObject.getString("last_synced");

                    if (status.equals("success")) {
                        if (jsonObject.has("newFrames")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("newFrames");
                            frame_arraylist.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String category_id = jsonArray.getJSONObject(i).getString("category_id");
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                // Entries whose file name would leave the frames folder are
                                // dropped before the database is touched.
                                if (!isInsideDirectory(globalFunction.getFrameDirectorypath(), photo)) {
                                    continue;
                                }

                                // Only frames with no row yet are queued and inserted with flag
                                // "0". Known ids are left alone.
                                Cursor cursor = framesDbHelper.Checkifframesexist(id);
                                if (cursor!=null){
                                    if (cursor.getCount()<=0){
                                        frame_arraylist.add(new Frame_Arraylist(id, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name)));
                                        framesDbHelper.insertframes(id, category_id,name,photo,frame_photo_url,getResources().getString(R.string.frame_directory_name),"0");
                                    }
                                }else {
                                    frame_arraylist.add(new Frame_Arraylist(id, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name)));
                                    framesDbHelper.insertframes(id, category_id,name,photo,frame_photo_url,getResources().getString(R.string.frame_directory_name),"0");
                                }
                            }
                        }

                        if (jsonObject.has("deletedFrames")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("deletedFrames");
                            deleted_frame_arraylist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                // The database row is deleted for every listed frame. The file is
                                // queued for deletion only if its path stays inside the frames
                                // folder.
                                if (isInsideDirectory(globalFunction.getFrameDirectorypath(), photo)) {
                                    deleted_frame_arraylist.add(new Frame_Arraylist(id, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name)));
                                }
                                framesDbHelper.deleteframe(id);
                            }
                        }

                        if (jsonObject.has("newStickersCategory")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("newStickersCategory");
                            category_sticker_arraylist.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String photo_url = jsonArray.getJSONObject(i).getString("photo_url");
                                if (!isInsideDirectory(globalFunction.getCategoryDirectorypath(), name)
                                        || !isInsideDirectory(globalFunction.getCategoryDirectorypath(), photo)) {
                                    continue;
                                }
                                // A category that is already known is not downloaded again. Its
                                // row is updated through updatecatstickerpath with the new base
                                // URL and "1".
                                Cursor cursor = framesDbHelper.Checkifstickercatexist(id);
                                if (cursor!=null){
                                    if (cursor.getCount()>0){
                                        framesDbHelper.updatecatstickerpath(id, photo_url,"1");
                                    }else {
                                        category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, name, photo, "no", photo_url));
                                        framesDbHelper.insertsticker_category(id, name,photo, photo_url, name, "0");
                                    }
                                }else {
                                    category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, name, photo, "no", photo_url));
                                    framesDbHelper.insertsticker_category(id, name,photo, photo_url, name, "0");
                                }
                            }
                        }

                        if (jsonObject.has("deletedStickersCategory")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("deletedStickersCategory");
                            delete_category_sticker_arraylist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String photo_url = jsonArray.getJSONObject(i).getString("photo_url");
                                // Only the folder removal depends on the name check. The row is
                                // deleted for every listed category.
                                if (isInsideDirectory(globalFunction.getCategoryDirectorypath(), name)) {
                                    delete_category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, name, photo, "no", photo_url));
                                }
                                framesDbHelper.deletestickercat(id);
                            }
                        }

                        if (jsonObject.has("newStickers")) {
                            sticker_arraylist.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("newStickers");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String category_id = jsonArray.getJSONObject(i).getString("category_id");
                                String name = jsonArray.getJSONObject(i).getString("name");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                String category_name = jsonArray.getJSONObject(i).getString("category_name");
                                String photo_url = jsonArray.getJSONObject(i).getString("photo_url");
                                // Two checks: the category folder must resolve inside the category
                                // root, and so must the joined path of category name and file
                                // name.
                                if (!isInsideDirectory(globalFunction.getCategoryDirectorypath(), category_name)
                                        || !isInsideDirectory(globalFunction.getCategoryDirectorypath(), category_name, photo)) {
                                    continue;
                                }
                                // A new sticker keeps its category id and category name, so its
                                // file is later saved in that category's folder.
                                Cursor cursor = framesDbHelper.Checkifstickersexist(id);
                                if (cursor!=null){
                                    if (cursor.getCount()<=0){
                                        sticker_arraylist.add(new Sticker_Arraylist(id, category_id, photo, photo_url, category_name));
                                        framesDbHelper.insertstickerbycategory(id,category_id,name,photo,photo_url,category_name,"0");
                                    }
                                }else {
                                    sticker_arraylist.add(new Sticker_Arraylist(id, category_id, photo, photo_url, category_name));
                                    framesDbHelper.insertstickerbycategory(id,category_id,name,photo,photo_url,category_name,"0");
                                }
                            }
                        }

                        if (jsonObject.has("deletedStickers")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("deletedStickers");
                            delete_sticker_arraylist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = jsonArray.getJSONObject(i).getString("id");
                                String category_id = jsonArray.getJSONObject(i).getString("category_id");
                                String photo = jsonArray.getJSONObject(i).getString("photo");
                                String category_name = jsonArray.getJSONObject(i).getString("category_name");
                                // Deleted stickers are only queued for file removal. This loop
                                // makes no database change for them.
                                if (isInsideDirectory(globalFunction.getCategoryDirectorypath(), category_name)
                                        && isInsideDirectory(globalFunction.getCategoryDirectorypath(), category_name, photo)) {
                                    delete_sticker_arraylist.add(new Sticker_Arraylist(id, category_id, photo, "", category_name));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (!isfinish) {
                    globalFunction.hidedialog();
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (status.equals("success")) {
                        // Counts every download about to start. For example, 2 frames, 1 category
                        // and 3 stickers give 6, and the sixth report, in any order, brings
                        // sync_perform to zero.
                        pending_downloads = frame_arraylist.size() + category_sticker_arraylist.size() + sticker_arraylist.size();
                        //Frames_Arraylist
                        if (frame_arraylist.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                            View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                            builder.setView(dialogView);

                            // The frame, category and sticker stages each build their own dialog
                            // into this same field.
                            alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);

                            progress_image_download = dialogView.findViewById(R.id.progress_image_download);
                            tv_image_downloaded = dialogView.findViewById(R.id.tv_image_downloaded);
                            tv_images_total = dialogView.findViewById(R.id.tv_images_total);
                            tv_note = dialogView.findViewById(R.id.tv_note);
                            tv_note.setText(getResources().getString(R.string.please_wait_text1));
                            alertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            if (!isfinish) {
                                alertDialog.show();
                            }
                            tv_image_downloaded.setText("0");
                            tv_images_total.setText("/" + frame_arraylist.size());

                            // imagecount drives only the bar and the dismissal. Whether the sync
                            // is complete depends on pending_downloads instead.
                            imagecount = 0;
                            percentage = 0;

                            for (int i = 0; i < frame_arraylist.size(); i++) {
                                String path = globalFunction.getFrameDirectorypath();
                                final int finalI = i;
                                // Joined with File.separator, which is "/" on Android, giving base
                                // URL, slash, file name.
                                PRDownloader.download(frame_arraylist.get(i).getPhoto_url()+ File.separator + frame_arraylist.get(i).getPhoto(), path, frame_arraylist.get(i).getPhoto())
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onProgress(Progress progress) {
                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                imagecount=imagecount+1;
                                                percentage = imagecount * 100 / frame_arraylist.size();
                                                progress_image_download.setProgress(percentage);
                                                tv_image_downloaded.setText(imagecount + "");
                                                Cursor cursor = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(),"1");
                                                    }
                                                    cursor.close();
                                                }

                                                // The dialog closes when this stage's count reaches
                                                // its list size.
                                                if (imagecount == frame_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                                // Called after every report, success or error, so
                                                // each report lowers pending_downloads by one.
                                                sync_perform();
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // An error reports to sync_perform too, so a failed
                                                // frame does not hold the sync open. Its row gets
                                                // "0".
                                                imagecount=imagecount+1;
                                                percentage = imagecount * 100 / frame_arraylist.size();
                                                progress_image_download.setProgress(percentage);
                                                tv_image_downloaded.setText(imagecount + "");
                                                Cursor cursor = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(),"0");
                                                    }
                                                    cursor.close();
                                                }

                                                if (imagecount == frame_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                                sync_perform();
                                            }
                                        });
                            }
                        }

                        // Each listed frame file is deleted from the frames folder. The delete
                        // result is only logged.
                        if (deleted_frame_arraylist.size() > 0) {
                            for (int i = 0; i < deleted_frame_arraylist.size(); i++) {
                                String directory = globalFunction.getFrameDirectorypath();
                                File file = new File(directory + File.separator + deleted_frame_arraylist.get(i).getPhoto());
                                System.out.println("path while deleting-->" + file.getAbsolutePath());
                                boolean deletesuccess = file.delete();
                                System.out.println("deletesuccess-->" + deletesuccess);
                                // The scan is requested for the folder, not for the deleted file,
                                // and its callback only logs.
                                MediaScannerConnection.scanFile(Splash.this, new String[]{directory}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("MediaScanner", "Scanned " + path + ":");
                                    }
                                });
                            }
                        }

                        //Category_Sticker_Arraylist
                        if (category_sticker_arraylist.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                            View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                            builder.setView(dialogView);

                            // Rebuilt for the category stage, replacing the frame stage's dialog
                            // reference held in the field.
                            alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);

                            progress_image_download = dialogView.findViewById(R.id.progress_image_download);
                            tv_image_downloaded = dialogView.findViewById(R.id.tv_image_downloaded);
                            tv_images_total = dialogView.findViewById(R.id.tv_images_total);
                            tv_note = dialogView.findViewById(R.id.tv_note);
                            tv_note.setText(getResources().getString(R.string.please_wait_text2));
                            alertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            if (!isfinish) {
                                alertDialog.show();
                            }
                            tv_image_downloaded.setText("0");
                            tv_images_total.setText("/" + category_sticker_arraylist.size());

                            imagecount = 0;
                            percentage = 0;

                            for (int i = 0; i < category_sticker_arraylist.size(); i++) {
                                final int finalI = i;
                                // Category images are saved in the category root under their file
                                // names, the same layout as a first run.
                                PRDownloader.download(category_sticker_arraylist.get(i).getPhoto_url() + category_sticker_arraylist.get(i).getPhoto(), globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getPhoto())
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onProgress(Progress progress) {

                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                imagecount=imagecount+1;
                                                percentage = imagecount * 100 / category_sticker_arraylist.size();
                                                progress_image_download.setProgress(percentage);
                                                tv_image_downloaded.setText(imagecount + "");
                                                Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"1");
                                                    }
                                                    cursor.close();
                                                }

                                                if (imagecount == category_sticker_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                                sync_perform();
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                imagecount=imagecount+1;
                                                percentage = imagecount * 100 / category_sticker_arraylist.size();
                                                progress_image_download.setProgress(percentage);
                                                tv_image_downloaded.setText(imagecount + "");
                                                Cursor cursor = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI).getId(),"0");
                                                    }
                                                    cursor.close();
                                                }

                                                if (imagecount == category_sticker_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                                sync_perform();
                                            }
                                        });
                            }
                        }

                        if (delete_category_sticker_arraylist.size() > 0) {
                            for (int i = 0; i < delete_category_sticker_arraylist.size(); i++) {
                                // Removes the whole folder of a deleted category, stickers
                                // included, using the name that passed the check in the background
                                // step.
                                String path = globalFunction.getCategoryDirectorypath() + File.separator + delete_category_sticker_arraylist.get(i).getCategory_name();
                                System.out.println("path-->" + path);
                                deleteDirectory(new File(path));
                                MediaScannerConnection.scanFile(Splash.this, new String[]{globalFunction.getCategoryDirectorypath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("MediaScanner", "Scanned " + path + ":");
                                        Log.i("MediaScanner", "-> uri=" + uri);
                                    }
                                });
                            }
                        }

                        //Stickers_Array_List
                        if (sticker_arraylist.size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                            View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                            builder.setView(dialogView);

                            // Rebuilt again for the sticker stage, which replaces the field once
                            // more.
                            alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);

                            progress_image_download = dialogView.findViewById(R.id.progress_image_download);
                            tv_image_downloaded = dialogView.findViewById(R.id.tv_image_downloaded);
                            tv_images_total = dialogView.findViewById(R.id.tv_images_total);
                            tv_note = dialogView.findViewById(R.id.tv_note);
                            tv_note.setText(getResources().getString(R.string.please_wait_text2));
                            alertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            if (!isfinish) {
                                alertDialog.show();
                            }
                            tv_image_downloaded.setText("0");
                            tv_images_total.setText("/" + sticker_arraylist.size());

                            imagecount = 0;
                            percentage = 0;

                            for (int i = 0; i < sticker_arraylist.size(); i++) {
                                // Built for each sticker from the app's private directory, a
                                // folder named "Category", and the category name. The file keeps
                                // its server name there.
                                ContextWrapper cw = new ContextWrapper(Splash.this);
                                File directory = cw.getDir(getResources().getString(R.string.app_name_new), MODE_PRIVATE); // Make sure to use MODE_PRIVATE
                                File CategoryDirectory = new File(directory.getAbsolutePath(), "Category");
                                File Sub_Directory = new File(CategoryDirectory.getAbsolutePath(), sticker_arraylist.get(i).getCategory_name());
                                final int finalI = i;
                                // As with category images, there is no separator between base URL
                                // and file name.
                                PRDownloader.download(sticker_arraylist.get(i).getPhoto_url() + sticker_arraylist.get(i).getPhoto(), Sub_Directory.getAbsolutePath(), sticker_arraylist.get(i).getPhoto())
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onProgress(Progress progress) {

                                            }
                                        })
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                imagecount=imagecount+1;
                                                percentage = imagecount * 100 / sticker_arraylist.size();
                                                progress_image_download.setProgress(percentage);
                                                tv_image_downloaded.setText(imagecount + "");
                                                Cursor cursor = framesDbHelper.Checkifstickersexist(sticker_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        // Sticker rows use their own flag update,
                                                        // update_all_stickers, with "1" on success and "0"
                                                        // on error.
                                                        framesDbHelper.update_all_stickers(sticker_arraylist.get(finalI).getId(),"1");
                                                    }
                                                    cursor.close();
                                                }
                                                if (imagecount == sticker_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                                sync_perform();
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                imagecount=imagecount+1;
                                                percentage = imagecount * 100 / sticker_arraylist.size();
                                                progress_image_download.setProgress(percentage);
                                                tv_image_downloaded.setText(imagecount + "");
                                                Cursor cursor = framesDbHelper.Checkifstickersexist(sticker_arraylist.get(finalI).getId());
                                                if (cursor!=null){
                                                    if (cursor.getCount()>0){
                                                        framesDbHelper.update_all_stickers(sticker_arraylist.get(finalI).getId(),"0");
                                                    }
                                                    cursor.close();
                                                }
                                                if (imagecount == sticker_arraylist.size()) {
                                                    if (!isfinish) {
                                                        alertDialog.dismiss();
                                                    }
                                                }
                                                sync_perform();
                                            }
                                        });
                            }
                        }

                        if (delete_sticker_arraylist.size() > 0) {
                            for (int i = 0; i < delete_sticker_arraylist.size(); i++) {
                                // Built from the two names that passed the checks in the
                                // background step. The delete result is only logged.
                                String path = globalFunction.getCategoryDirectorypath() + File.separator + delete_sticker_arraylist.get(i).getCategory_name() + File.separator + delete_sticker_arraylist.get(i).getPhoto();
                                File file = new File(path);
                                boolean deletesuccess = file.delete();
                                System.out.println("deletesuccess-->" + deletesuccess);

                                MediaScannerConnection.scanFile(Splash.this, new String[]{globalFunction.getCategoryDirectorypath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("MediaScanner", "Scanned " + path + ":");
                                        Log.i("MediaScanner", "-> uri=" + uri);
                                    }
                                });
                            }
                        }

                        // With no download queued, the sync time is saved and the frames screen
                        // opened here. Otherwise sync_perform does it once every download above has
                        // reported, so the activity does not finish while they are in flight.
                        if (pending_downloads == 0) {
                            sharedPreferenceManager.setlast_synced(last_synced);
                            Intent intent = new Intent(getApplicationContext(), Activity_Frames.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A 200 reply with a non-success status opens the frames screen without a
                        // message and keeps the old sync time, so the next start asks again from
                        // that same time.
                        Intent intent = new Intent(getApplicationContext(), Activity_Frames.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    intent_perform();
                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    intent_perform();
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    intent_perform();
                } else {
                    intent_perform();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    private void intent_perform() {
        // Shared exit: opens the frames screen and finishes this activity, so the back key does
        // not return to the splash.
        startActivity(new Intent(getApplicationContext(), Activity_Frames.class));
        finish();
    }

    private void sync_perform() {
        // Called by each download of a sync as it reports, success or error: the last one saves the
        // sync time and opens the frames screen.
        if (--pending_downloads == 0) {
            sharedPreferenceManager.setlast_synced(last_synced);
            intent_perform();
        }
    }

    private void resume_perform() {
        // A resumed first run has no sync time yet. The first-run request downloads what is new
        // and saves the sync time it gives; with no new frames it sets last_synced and comes back
        // here through checkstickerdata.
        if (last_synced.equals("")) {
            downloadimages();
        } else {
            sharedPreferenceManager.setlast_synced(last_synced);
            intent_perform();
        }
    }

    /**
     * Returns true only when the joined path, after resolving ".." and symbolic links, lies
     * strictly below base. With base /b and names "x" and "y.png" the result is /b/x/y.png, which
     * starts with "/b/", so true. With "../y.png" it resolves to /y.png, so false.
     */
    private boolean isInsideDirectory(String base, String... names) {
        try {
            // The base is made canonical too, so both sides are compared in the same resolved
            // form.
            File dir = new File(base).getCanonicalFile();
            File target = dir;
            for (String name : names) {
                // Names are appended in turn, so ("cat", "a.png") forms base/cat/a.png before it
                // is resolved.
                target = new File(target, name);
            }
            // Adding the separator stops a sibling such as /b2 from passing as inside /b. It also
            // means base itself does not count as inside.
            return target.getCanonicalPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, and the caller skips that
            // entry.
            return false;
        }
    }
}

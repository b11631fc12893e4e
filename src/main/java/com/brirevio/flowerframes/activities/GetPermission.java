/*
 * Walks the user through granting camera, read-storage and write-storage permissions, then syncs
 * frame and sticker-category images from a server before opening Activity_Frames. Once all three
 * permissions are held, downloadimages checks connectivity and starts getFramesByPackage, which
 * posts the package name, stores the reply's URLs and lists in preferences and the database, and
 * keeps only entries whose file names stay inside their target directories. onPostExecute
 * downloads every frame with PRDownloader, and when the last frame callback arrives it downloads
 * every sticker category photo; each callback marks its database row "1" on success or "0" on
 * failure. After the last sticker callback, last_synced is saved and intent_perform leaves,
 * showing an interstitial first when ads are enabled. The download counters, the two lists, the
 * dialogs and the isfinish flag are fields shared by the task, the nested callbacks and the
 * lifecycle methods.
 */
package com.brirevio.flowerframes.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.arraylist.Category_Sticker_Arraylist;
import com.brirevio.flowerframes.arraylist.Frame_Arraylist;
import com.brirevio.flowerframes.utility.ConnectionDetector;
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
 * Screen state lives in plain fields so the background task and the nested download callbacks can
 * reach it; nothing here resets the counters or lists between runs except the clear() calls in
 * doInBackground.
 */
public class GetPermission extends AppCompatActivity {
    /**
     * Used both as the log tag and as the screen and event names passed to sendAnalyticsData in
     * onCreate.
     */
    String TAG = GetPermission.class.getSimpleName();
    ConnectionDetector connectionDetector;
    GlobalFunction globalFunction;
    SharedPreferenceManager sharedPreferenceManager;
    FramesDbHelper framesDbHelper;
    File Sub_Category_Directory;
    /**
     * Opened and used only inside doInBackground; keeping it as a field means the most recent
     * connection stays reachable after the task ends.
     */
    HttpURLConnection con;
    LayoutInflater inflater;
    /**
     * tv_allow_permission is the single control that starts the permission chain and, once
     * everything is granted, retries the download.
     */
    TextView tv_images_total, tv_allow_permission;
    /**
     * alertDialog_main shows frame-stage progress and alertDialog_sub shows sticker-stage
     * progress; both are rebuilt on each run and dismissed in onDestroy if still showing.
     */
    AlertDialog alertDialog_main, alertDialog_sub;
    TextView tv_images_total_sub, tv_image_downloaded_sub;
    TextView tv_images_total_main, tv_image_downloaded_main;
    // Set while the activity is stopped, so dialogs are not shown or dismissed then
    boolean isfinish;
    /**
     * Both counters go up on success and on error alike, so each reaches its list's size exactly
     * once when every download of that stage has ended; the stage transitions test for that
     * equality.
     */
    int total_downloaded_frames, total_downloaded_stickers;

    ImageView Camera_Permission, iv_read_externalstorage_permission, iv_write_externalstorage_permission;
    ProgressBar progress_image_download_sub, progress_image_download_main;

    DownloadManager downloadManager;
    /**
     * Whole-number percentages from 0 to 100 fed to the progress bars, computed with integer
     * division after each finished download.
     */
    int percentage_frame, percentage_stickers;
    /**
     * Filled on the background thread in doInBackground and read afterwards from onPostExecute and
     * the download callbacks, which index it through a captured position.
     */
    ArrayList<Frame_Arraylist> frame_arraylist = new ArrayList<>();
    ArrayList<Category_Sticker_Arraylist> category_sticker_arraylist = new ArrayList<>();

    /**
     * Stays null when the remove-ad preference is set; intent_perform checks that same preference
     * before touching it.
     */
    InterstitialAd interstitial;

    @Override
    protected void onStart() {
        super.onStart();
        isfinish = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions);
        sharedPreferenceManager = new SharedPreferenceManager(this);
        globalFunction = new GlobalFunction(this);
        globalFunction.sendAnalyticsData(TAG, TAG);
        getSupportActionBar().setTitle(getResources().getString(R.string.required_permission));
        // Keeps the display awake so a long image sync is not interrupted by the screen timing out
        // while the progress dialogs are up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        framesDbHelper = new FramesDbHelper(this);
        // The database is opened here once, and onStop closes it.
        framesDbHelper.openDataBase();
        inflater = LayoutInflater.from(this);
        connectionDetector = new ConnectionDetector(this);

        Camera_Permission = findViewById(R.id.camera_permission);
        iv_read_externalstorage_permission = findViewById(R.id.read_contacts_permission);
        iv_write_externalstorage_permission = findViewById(R.id.write_externalstorage_permission);
        tv_allow_permission = findViewById(R.id.tv_allow_permission);

        // The ad is only created when the user has not removed ads, and it starts loading now so
        // it has time to be ready by the time downloads end.
        if (!sharedPreferenceManager.get_Remove_Ad()) {
            interstitial = new InterstitialAd(GetPermission.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad));
            // Closing the ad is what opens Activity_Frames when intent_perform chose to show it,
            // so this listener finishes the hand-off begun there.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Intent i = new Intent(getApplicationContext(), Activity_Frames.class);
                    startActivity(i);
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            });
            interstitial.loadAd(new AdRequest.Builder().build());
        }
        tv_allow_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters the request branch if any one of the three permissions is missing; only
                // when all three are held does the tap go straight to creating directories and
                // downloading.
                if (!weHavePermissionToReadCamera() || !weHavePermissionTowriteExternalStorage() || !weHavePermissionToReadExternalStorage()) {
                    // With camera already granted, a request is only made here when write storage
                    // is missing, and it starts with read storage (code 112), whose result handler
                    // moves on toward write.
                    if (weHavePermissionToReadCamera()) {
                        Camera_Permission.setImageResource(R.drawable.done);
                        if (!weHavePermissionTowriteExternalStorage()) {
                            requestREAD_EXTERNALPermissionFirst();
                            iv_read_externalstorage_permission.setImageResource(R.drawable.warning);
                        }


                    } else {
                        // Camera is requested first (code 111); its result handler in
                        // onRequestPermissionsResult continues with the storage permissions.
                        requestCameraPermissionFirst();
                    }

                } else {
                    // Everything is granted, but the first download did not get through: try again.
                    globalFunction.makedirectories();
                    downloadimages();
                }


            }
        });
    }


    /**
     * Each of these checks asks the platform on every call rather than caching, so results reflect
     * grants made from system settings as well.
     */
    private boolean weHavePermissionToReadCamera() {
        return ContextCompat.checkSelfPermission(GetPermission.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean weHavePermissionTowriteExternalStorage() {
        return ContextCompat.checkSelfPermission(GetPermission.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean weHavePermissionToReadExternalStorage() {
        return ContextCompat.checkSelfPermission(GetPermission.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The toast appears only when the platform reports the user declined camera before; the
     * request is made in either case.
     */
    private void requestCameraPermissionFirst() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(GetPermission.this, Manifest.permission.CAMERA)) {
            Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_LONG).show();
            requestForResultCameraPermission();
        } else {
            requestForResultCameraPermission();
        }

    }

    private void requestForResultCameraPermission() {
        // Request code 111 routes the answer to the camera branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(GetPermission.this, new String[]{Manifest.permission.CAMERA}, 111);
    }

    /**
     * Same rationale pattern as for camera, but for read storage.
     */
    private void requestREAD_EXTERNALPermissionFirst() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(GetPermission.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(R.string.need_read_external_permission), Toast.LENGTH_LONG).show();
            requestForResultExternalStoragePermission();
        } else {
            requestForResultExternalStoragePermission();
        }

    }

    private void requestForResultExternalStoragePermission() {
        // Request code 112 routes the answer to the read-storage branch of
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(GetPermission.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
    }

    /**
     * Same rationale pattern again, for write storage.
     */
    private void requestWRITE_EXTERNAL_STORAGEPermissionFirst() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(GetPermission.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(R.string.need_write_external_permission), Toast.LENGTH_LONG).show();
            requestForWRITE_EXTERNAL_STORAGEPermission();
        } else {
            requestForWRITE_EXTERNAL_STORAGEPermission();


        }

    }

    private void requestForWRITE_EXTERNAL_STORAGEPermission() {
        // Request code 113 routes the answer to the write-storage branch of
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(GetPermission.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Camera answer: for example, a user granting camera with no storage access ends in the
        // final else, which flags read storage with a warning icon and asks for it with code 112.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (weHavePermissionToReadCamera() && weHavePermissionTowriteExternalStorage() && weHavePermissionToReadExternalStorage()) {
                    Camera_Permission.setImageResource(R.drawable.done);
                    iv_read_externalstorage_permission.setImageResource(R.drawable.done);
                    iv_write_externalstorage_permission.setImageResource(R.drawable.done);
                    globalFunction.makedirectories();
                    downloadimages();


                } else if (weHavePermissionTowriteExternalStorage()) {
                    iv_read_externalstorage_permission.setImageResource(R.drawable.done);
                    requestREAD_EXTERNALPermissionFirst();
                } else {
                    iv_read_externalstorage_permission.setImageResource(R.drawable.warning);
                    requestREAD_EXTERNALPermissionFirst();


                }


            }
        } else if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (weHavePermissionToReadCamera() && weHavePermissionTowriteExternalStorage() && weHavePermissionToReadExternalStorage()) {
                    Camera_Permission.setImageResource(R.drawable.done);
                    iv_read_externalstorage_permission.setImageResource(R.drawable.done);
                    iv_write_externalstorage_permission.setImageResource(R.drawable.done);
                    globalFunction.makedirectories();
                    downloadimages();

                } else if (weHavePermissionToReadExternalStorage()) {
                    iv_write_externalstorage_permission.setImageResource(R.drawable.done);
                    requestWRITE_EXTERNAL_STORAGEPermissionFirst();

                } else {
                    // Read storage is still missing at this point, so it is asked for again.
                    iv_write_externalstorage_permission.setImageResource(R.drawable.warning);
                    requestREAD_EXTERNALPermissionFirst();


                }


            }
        } else if (requestCode == 113) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (weHavePermissionToReadCamera() && weHavePermissionTowriteExternalStorage() && weHavePermissionToReadExternalStorage()) {
                    Camera_Permission.setImageResource(R.drawable.done);
                    iv_read_externalstorage_permission.setImageResource(R.drawable.done);
                    iv_write_externalstorage_permission.setImageResource(R.drawable.done);
                    globalFunction.makedirectories();
                    downloadimages();

                } else if (weHavePermissionTowriteExternalStorage()) {
                    iv_write_externalstorage_permission.setImageResource(R.drawable.done);

                } else {
                    // Write storage is still missing, so it is asked for again.
                    iv_write_externalstorage_permission.setImageResource(R.drawable.warning);
                    requestWRITE_EXTERNAL_STORAGEPermissionFirst();


                }


            }
        } else {


            if (weHavePermissionToReadCamera()) {

            }
        }
    }

    /**
     * Prepares the frame-stage dialog without showing it; onPostExecute shows it only after a
     * successful server reply. With no connection only a toast appears, and tapping the button
     * again retries.
     */
    private void downloadimages() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GetPermission.this);
        View dialogView = inflater.inflate(R.layout.dialog_progress, null);
        builder.setView(dialogView);
        alertDialog_main = builder.create();
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout is visible
        // and not the dialog's default frame.
        alertDialog_main.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog_main.setCanceledOnTouchOutside(false);
        // Both cancel paths are blocked so the user cannot dismiss progress while downloads are
        // still running.
        alertDialog_main.setCancelable(false);
        TextView note = dialogView.findViewById(R.id.tv_note);
        note.setText(getResources().getString(R.string.please_wait_text1) + " & " + getResources().getString(R.string.dontminimizeapp));
        progress_image_download_main = dialogView.findViewById(R.id.progress_image_download);
        tv_image_downloaded_main = dialogView.findViewById(R.id.tv_image_downloaded);
        tv_images_total_main = dialogView.findViewById(R.id.tv_images_total);
        alertDialog_main.getWindow().setGravity(Gravity.CENTER);
        // Connectivity is checked up front so the task is not started when there is clearly no
        // network.
        if (connectionDetector.isConnectingToInternet())
            new getFramesByPackage().execute();
        else
            globalFunction.showToast(getResources().getString(R.string.internet_not_available));
    }


    /**
     * Fetches the frame and sticker-category lists from the server on a background thread and then
     * drives the two download stages on the UI thread. The result fields start empty so that any
     * failure ends in a toast rather than in downloads.
     */
    public class getFramesByPackage extends AsyncTask<Void, Object, Void> {
        String status = "", msg = "", frame_photo_url = "", sticker_photo_url = "", last_synced = "";

        /**
         * Stays 0 when no response code is read, for example when the connection itself throws,
         * and 0 falls through to the final generic toast in onPostExecute.
         */
        int responseCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading spinner is skipped while the activity is stopped, matching the
            // hidedialog call in onPostExecute.
            if (!isfinish)
                globalFunction.showdialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only the endpoint path goes into the URL; the parameters travel in the POST body
                // built below, even though the log line prints them joined with "?".
                final URL url = new URL(getResources().getString(R.string.url) + "getFramesByPackage?");
                // The body is standard form encoding, for example
                // "package=com.brirevio.flowerframes&os=android".
                String data = "package" + "=" + URLEncoder.encode(getPackageName(), "UTF-8");
                data = data + "&os=" + URLEncoder.encode("android", "UTF-8");


                Log.d(getClass().getSimpleName(), "url->" + url + "?" + data);
                con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                // The fixed length is taken from data.getBytes(); because the URL-encoded body is
                // plain ASCII, its byte count equals its character count, so the declared length
                // matches what is written.
                con.setFixedLengthStreamingMode(data.getBytes().length);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.addRequestProperty("Cache-Control", "no-cache");

                // Closing the writer flushes and sends the body, which has to happen before
                // getResponseCode is read.
                PrintWriter out = new PrintWriter(con.getOutputStream());
                out.print(data);
                out.close();
                // The code is stored before the body is read, so onPostExecute still sees it when
                // getInputStream throws, which HttpURLConnection does for error codes such as 404.
                responseCode = con.getResponseCode();
                StringBuilder response = new StringBuilder();

                Scanner inStream = new Scanner(con.getInputStream());
                // Lines are joined without separators, which is harmless for JSON because newlines
                // between tokens are not significant.
                while (inStream.hasNextLine())
                    response.append(inStream.nextLine());
                Log.d("getstickerbycat->", "getstickerbycat->" + response.toString());
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jb = new JSONObject(response.toString());
                    // getString throws when a key is missing, which jumps to the catch;
                    // preferences written before that point stay written, and a status already
                    // read as "success" remains set.
                    status = jb.getString("status");
                    msg = jb.getString("message");
                    frame_photo_url = jb.getString("frame_photo_url");
                    sharedPreferenceManager.setframe_photo_url(frame_photo_url);
                    sticker_photo_url = jb.getString("sticker_photo_url");
                    sharedPreferenceManager.setsticker_photo_url(sticker_photo_url);
                    last_synced = jb.getString("last_synced");
                    // Only a "success" status fills the lists; any other status leaves them empty,
                    // and onPostExecute then shows msg.
                    if (status.equals("success")) {
                        if (jb.has("Frames")) {
                            JSONArray frame_json_data = jb.getJSONArray("Frames");
                            // Cleared before refilling so a repeated run does not queue the same
                            // frames twice.
                            frame_arraylist.clear();
                            System.out.println("category_length-->" + frame_json_data.length());
                            for (int i = 0; i < frame_json_data.length(); i++) {
                                String id = frame_json_data.getJSONObject(i).getString("id");
                                String category_id = frame_json_data.getJSONObject(i).getString("category_id");
                                // Overwritten on every entry, so the preference ends up holding
                                // the category of the last frame in the array.
                                sharedPreferenceManager.setCategory_id(category_id);
                                String name = frame_json_data.getJSONObject(i).getString("name");
                                String photo = frame_json_data.getJSONObject(i).getString("photo");
                                // Entries whose photo name would land outside the frame directory,
                                // for example "../x.png", are dropped from both the list and the
                                // database, so they are never downloaded or saved.
                                if (!isInsideDirectory(globalFunction.getFrameDirectorypath(), photo)) {
                                    continue;
                                }
                                frame_arraylist.add(new Frame_Arraylist(id, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name)));
                                // Rows start with flag "0"; the frame download callbacks later
                                // change it to "1" on success or set it to "0" again on failure.
                                framesDbHelper.insertframes(id, category_id, name, photo, frame_photo_url, getResources().getString(R.string.frame_directory_name), "0");
                            }
                        }


                        if (jb.has("Stickers")) {
                            JSONArray sticker_json_data = jb.getJSONArray("Stickers");
                            category_sticker_arraylist.clear();
                            // The raw array is saved before filtering, so the stored JSON can
                            // include categories that the checks below reject.
                            sharedPreferenceManager.setsticker_json_array(sticker_json_data.toString());
                            for (int i = 0; i < sticker_json_data.length(); i++) {
                                String id = sticker_json_data.getJSONObject(i).getString("id");
                                String category_name = sticker_json_data.getJSONObject(i).getString("name");
                                String category_photo = sticker_json_data.getJSONObject(i).getString("photo");
                                String category_photo_url = sticker_json_data.getJSONObject(i).getString("photo_url");
                                // Both values are checked because the name becomes a subdirectory
                                // inside the category directory and the photo becomes a file
                                // there; either one escaping that directory drops the entry.
                                if (!isInsideDirectory(globalFunction.getCategoryDirectorypath(), category_photo)
                                        || !isInsideDirectory(globalFunction.getCategoryDirectorypath(), category_name)) {
                                    continue;
                                }
                                category_sticker_arraylist.add(new Category_Sticker_Arraylist(id, category_name, category_photo, "no", category_photo_url));
                                // Categories also start with flag "0" until their photo download
                                // ends.
                                framesDbHelper.insertsticker_category(id, category_name, category_photo, category_photo_url, category_name, "0");

                            }
                        }


                    }

                }
            } catch (Exception e) {
                // Any failure lands here, whether from I/O or JSON, so one malformed entry
                // abandons the remaining entries of the reply.
                e.printStackTrace();
                // Shown by onPostExecute when a 200 reply could not be read.
                msg = getResources().getString(R.string.internet_not_available);
            }
            return null;
        }

        // Downloads all frames first; once every frame has finished, the sticker categories are downloaded
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isfinish)
                    globalFunction.hidedialog();
                // Only a 200 reply with a "success" status leads to downloads; every other outcome
                // shows a toast and leaves the user on this screen to retry.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (status.equals("success")) {
                        if (!isfinish)
                            alertDialog_main.show();
                        try {
                            // The counter starts as "0/N", with N the number of frames that passed
                            // the directory check.
                            tv_image_downloaded_main.setText("0");
                            tv_images_total_main.setText("/" + frame_arraylist.size());
                            // With no frames no callback runs, so the frames screen is opened
                            // after this loop; Splash's resume then downloads the sticker
                            // categories on the next start and saves the sync time.
                            for (int i = 0; i < frame_arraylist.size(); i++) {
                                // The index is copied into a final local so each callback updates
                                // the database row of its own frame rather than of the last one
                                // queued.
                                final int finalI = i;
                                // All frames are queued at once; each file is saved under its
                                // photo name in the frame directory, from frame_photo_url plus "/"
                                // plus the photo name, for example base "/f" with "a.png" fetches
                                // "/f/a.png".
                                PRDownloader.download(frame_photo_url + "/" + frame_arraylist.get(i).getPhoto(), globalFunction.getFrameDirectorypath(), frame_arraylist.get(i).getPhoto())
                                        .build()
                                        .setOnProgressListener(new OnProgressListener() {
                                            @Override
                                            public void onProgress(Progress progress) {

                                            }
                                        })

                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                total_downloaded_frames++;
                                                // Example: with 3 frames, the second finished
                                                // download gives 2*100/3 = 66, since integer
                                                // division drops the remainder.
                                                percentage_frame = ((total_downloaded_frames) * 100) / frame_arraylist.size();
                                                progress_image_download_main.setProgress(percentage_frame);
                                                tv_image_downloaded_main.setText(total_downloaded_frames + "");
                                                // The flag is only updated when the frame row
                                                // exists; the cursor is closed in either case.
                                                Cursor ch = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                if (ch != null) {
                                                    if (ch.getCount() > 0) {
                                                        framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(), "1");
                                                    }
                                                    ch.close();
                                                }
                                                // Whichever frame callback, success or error, brings
                                                // the count to the total starts the sticker stage,
                                                // so that stage begins even if some frames failed.
                                                if (total_downloaded_frames == frame_arraylist.size()) {
                                                    if (!isfinish)
                                                        alertDialog_main.dismiss();
                                                    // A fresh dialog is built for the sticker stage
                                                    // instead of reusing the frame dialog.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(GetPermission.this);
                                                    View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                                                    builder.setView(dialogView);
                                                    alertDialog_sub = builder.create();
                                                    alertDialog_sub.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                                    alertDialog_sub.setCanceledOnTouchOutside(false);
                                                    alertDialog_sub.setCancelable(false);
                                                    progress_image_download_sub = dialogView.findViewById(R.id.progress_image_download);
                                                    tv_image_downloaded_sub = dialogView.findViewById(R.id.tv_image_downloaded);
                                                    tv_images_total_sub = dialogView.findViewById(R.id.tv_images_total);
                                                    TextView note = dialogView.findViewById(R.id.tv_note);
                                                    note.setText(getResources().getString(R.string.please_wait_text2));
                                                    alertDialog_sub.getWindow().setGravity(Gravity.CENTER);
                                                    if (!isfinish)
                                                        alertDialog_sub.show();
                                                    tv_image_downloaded_sub.setText("0");
                                                    tv_images_total_sub.setText("/" + category_sticker_arraylist.size());
                                                    try {
                                                        // With no sticker categories nothing is started, so
                                                        // the stage ends after the loop.
                                                        for (int i = 0; i < category_sticker_arraylist.size(); i++) {
                                                            // A subdirectory named after the category is
                                                            // created, while the category photo itself is saved
                                                            // directly in the category directory.
                                                            Sub_Category_Directory = new File(globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getCategory_name());
                                                            if (!Sub_Category_Directory.exists()) {
                                                                Sub_Category_Directory.mkdirs();
                                                            }
                                                            final int finalI1 = i;
                                                            System.out.println("imagepath-->" + category_sticker_arraylist.get(i).getPhoto_url() + category_sticker_arraylist.get(i).getPhoto());
                                                            // Here the URL is the category's own photo_url
                                                            // followed directly by the photo name, with no "/"
                                                            // inserted as in the frame URLs.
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
                                                                            total_downloaded_stickers++;
                                                                            percentage_stickers = ((total_downloaded_stickers) * 100) / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");
                                                                            Cursor ch = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI1).getId());
                                                                            if (ch != null) {
                                                                                if (ch.getCount() > 0) {
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI1).getId(), "1");
                                                                                }
                                                                                ch.close();
                                                                            }
                                                                            // The last sticker callback, success or failure,
                                                                            // saves the sync time and leaves the screen.
                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {

                                                                                if (!isfinish)
                                                                                    alertDialog_sub.dismiss();
                                                                                // last_synced is written only once the sticker stage
                                                                                // ends, so a run stopped partway does not record the
                                                                                // new sync time.
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();

                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(Error error) {
                                                                            // A failed category counts toward the total like a
                                                                            // success, but its row is set to "0".
                                                                            total_downloaded_stickers++;
                                                                            percentage_stickers = ((total_downloaded_stickers) * 100) / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");
                                                                            Cursor ch = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI1).getId());
                                                                            if (ch != null) {
                                                                                if (ch.getCount() > 0) {
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI1).getId(), "0");
                                                                                }
                                                                                ch.close();
                                                                            }
                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                                                                if (!isfinish)
                                                                                    alertDialog_sub.dismiss();
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();
                                                                            }
                                                                        }
                                                                    });


                                                        }
                                                        if (category_sticker_arraylist.size() == 0) {
                                                            if (!isfinish)
                                                                alertDialog_sub.dismiss();
                                                            // With zero categories, the sync time is still saved
                                                            // before leaving, just as when the last callback
                                                            // arrives.
                                                            sharedPreferenceManager.setlast_synced(last_synced);
                                                            intent_perform();
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Error error) {
                                                total_downloaded_frames++;
                                                percentage_frame = ((total_downloaded_frames) * 100) / frame_arraylist.size();
                                                progress_image_download_main.setProgress(percentage_frame);
                                                tv_image_downloaded_main.setText(total_downloaded_frames + "");
                                                Cursor ch = framesDbHelper.Checkifframesexist(frame_arraylist.get(finalI).getId());
                                                if (ch != null) {
                                                    if (ch.getCount() > 0) {
                                                        framesDbHelper.update_frame_data(frame_arraylist.get(finalI).getId(), "0");
                                                    }
                                                    ch.close();
                                                }
                                                if (total_downloaded_frames == frame_arraylist.size()) {
                                                    if (!isfinish)
                                                        alertDialog_main.dismiss();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(GetPermission.this);
                                                    View dialogView = inflater.inflate(R.layout.dialog_progress, null);
                                                    builder.setView(dialogView);
                                                    alertDialog_sub = builder.create();
                                                    alertDialog_sub.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                                    alertDialog_sub.setCanceledOnTouchOutside(false);
                                                    alertDialog_sub.setCancelable(false);
                                                    progress_image_download_sub = dialogView.findViewById(R.id.progress_image_download);
                                                    tv_image_downloaded_sub = dialogView.findViewById(R.id.tv_image_downloaded);
                                                    tv_images_total_sub = dialogView.findViewById(R.id.tv_images_total);
                                                    TextView note = dialogView.findViewById(R.id.tv_note);
                                                    note.setText(getResources().getString(R.string.please_wait_text2));
                                                    alertDialog_sub.getWindow().setGravity(Gravity.CENTER);
                                                    if (!isfinish)
                                                        alertDialog_sub.show();
                                                    tv_image_downloaded_sub.setText("0");
                                                    tv_images_total_sub.setText("/" + category_sticker_arraylist.size());
                                                    try {
                                                        for (int i = 0; i < category_sticker_arraylist.size(); i++) {
                                                            Sub_Category_Directory = new File(globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getCategory_name());
                                                            if (!Sub_Category_Directory.exists()) {
                                                                Sub_Category_Directory.mkdirs();
                                                            }
                                                            final int finalI1 = i;
                                                            System.out.println("imagepath-->" + sticker_photo_url + category_sticker_arraylist.get(i).getPhoto());
                                                            // In this copy, reached when the final frame
                                                            // callback is a failure, sticker URLs are built from
                                                            // the response's sticker_photo_url rather than from
                                                            // each category's photo_url.
                                                            PRDownloader.download(sticker_photo_url + category_sticker_arraylist.get(i).getPhoto(), globalFunction.getCategoryDirectorypath(), category_sticker_arraylist.get(i).getPhoto())
                                                                    .build()
                                                                    .setOnProgressListener(new OnProgressListener() {
                                                                        @Override
                                                                        public void onProgress(Progress progress) {

                                                                        }
                                                                    })

                                                                    .start(new OnDownloadListener() {
                                                                        @Override
                                                                        public void onDownloadComplete() {
                                                                            total_downloaded_stickers++;
                                                                            percentage_stickers = ((total_downloaded_stickers) * 100) / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");
                                                                            Cursor ch = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI1).getId());
                                                                            if (ch != null) {
                                                                                if (ch.getCount() > 0) {
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI1).getId(), "1");
                                                                                }
                                                                                ch.close();
                                                                            }
                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {

                                                                                if (!isfinish)
                                                                                    alertDialog_sub.dismiss();
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();

                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onError(Error error) {

                                                                            // Failure is counted the same as a success so the
                                                                            // stage still ends once every category has reported
                                                                            // back.
                                                                            total_downloaded_stickers++;
                                                                            percentage_stickers = ((total_downloaded_stickers) * 100) / category_sticker_arraylist.size();
                                                                            progress_image_download_sub.setProgress(percentage_stickers);
                                                                            tv_image_downloaded_sub.setText(total_downloaded_stickers + "");
                                                                            Cursor ch = framesDbHelper.Checkifstickercatexist(category_sticker_arraylist.get(finalI1).getId());
                                                                            if (ch != null) {
                                                                                if (ch.getCount() > 0) {
                                                                                    framesDbHelper.update_stickercat_data(category_sticker_arraylist.get(finalI1).getId(), "0");
                                                                                }
                                                                                ch.close();
                                                                            }
                                                                            // The same completion test as the other three
                                                                            // sticker callbacks; whichever of them arrives last
                                                                            // saves the sync time and leaves.
                                                                            if (total_downloaded_stickers == category_sticker_arraylist.size()) {
                                                                                if (!isfinish)
                                                                                    alertDialog_sub.dismiss();
                                                                                sharedPreferenceManager.setlast_synced(last_synced);
                                                                                intent_perform();
                                                                            }
                                                                        }
                                                                    });


                                                        }
                                                        if (category_sticker_arraylist.size() == 0) {
                                                            if (!isfinish)
                                                                alertDialog_sub.dismiss();
                                                            sharedPreferenceManager.setlast_synced(last_synced);
                                                            intent_perform();
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }

                                            }
                                        });
                            }
                            if (frame_arraylist.size() == 0) {
                                if (!isfinish)
                                    alertDialog_main.dismiss();
                                intent_perform();
                            }
                        } catch (Exception e) {

                        }


                    } else {
                        // A reply that was not "success" shows the server's own message, or the
                        // fallback set in the catch of doInBackground.
                        globalFunction.showToast(msg);
                    }

                } else if (responseCode == HttpURLConnection.HTTP_CREATED) {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                } else {
                    globalFunction.showToast(getResources().getString(R.string.internet_not_available));
                }
            } catch (Exception e) {
                // Exceptions thrown while starting the stages are caught here so the activity
                // stays open instead of crashing.
                e.printStackTrace();
            }


        }
    }

    /**
     * Resolves both paths to their canonical form and accepts the name only if the result sits
     * strictly below the directory. Example: base "/b" with "x.png" gives "/b/x.png", which starts
     * with "/b/" and passes, while "../x.png" resolves to "/x.png" and is rejected.
     */
    private boolean isInsideDirectory(String directory, String name) {
        try {
            File base = new File(directory).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Appending the separator stops a sibling such as "/b2/x.png" from matching base "/b",
            // and it also rejects a name that resolves to the directory itself.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside the directory, so its
            // entry is skipped.
            return false;
        }
    }

    /**
     * Leaves for Activity_Frames: directly when ads are removed or no ad is ready, otherwise by
     * showing the interstitial and letting its onAdClosed do the navigation.
     */
    private void intent_perform() {
        if (sharedPreferenceManager.get_Remove_Ad()) {
            Intent intent = new Intent(getApplicationContext(), Activity_Frames.class);
            startActivity(intent);
            finish();


        } else {
            // When the ad is shown, this activity stays open behind it until the ad is closed.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            } else {
                // A new load is started only when none is already in progress, and the activity
                // then finishes right away without waiting for it.
                if (!interstitial.isLoading()) {
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
                Intent intent = new Intent(getApplicationContext(), Activity_Frames.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        try {
            if (alertDialog_main != null && alertDialog_main.isShowing())
                alertDialog_main.dismiss();
            if (alertDialog_sub != null && alertDialog_sub.isShowing())
                alertDialog_sub.dismiss();
            // Also hides the loading spinner in case the activity is destroyed while the server
            // request is still running.
            globalFunction.hidedialog();
        } catch (Exception e) {

        }


        super.onDestroy();
    }


    @Override
    protected void onStop() {
        // The flag is set first so that download callbacks arriving while stopped skip showing and
        // dismissing dialogs; the database opened in onCreate is then closed.
        isfinish = true;
        if (framesDbHelper != null)
            framesDbHelper.closeDB();
        super.onStop();
    }


}

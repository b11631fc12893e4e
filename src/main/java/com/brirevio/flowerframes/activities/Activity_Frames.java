/*
 * Shows a grid of picture frames read from a local database and, when a frame is tapped, leads the
 * user through an optional interstitial ad to a bottom dialog offering camera or gallery, then
 * passes the chosen image URI and frame position to TestImageCaptureActivity. The int field
 * _action_on_adclose is the shared state that ties this together: each entry point sets a code (1
 * selection dialog, 2 About_Us, 3 gallery picker, 4 camera) before calling showInterstitial, and
 * either the ad-closed listener or the immediate branch of showInterstitial dispatches on that
 * code. Camera and gallery results come back through onActivityResult, which reads imageUri as set
 * before the launch or taken from the result. onResume rebinds the app-wide interstitial listener
 * to this screen and loads the banner unless ad removal is stored in preferences. The first
 * visible grid position is saved to preferences on each tap and restored when the activity is
 * created.
 */
package com.brirevio.flowerframes.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopbots.technology.AppChecker;
import com.brirevio.flowerframes.Notification.MyApplication;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.adapters.RecyclerFrame_Adapter;
import com.brirevio.flowerframes.arraylist.Frame_Arraylist;
import com.brirevio.flowerframes.languageclasses.ChangeLanguage;
import com.brirevio.flowerframes.recommended_apps.adapters.RecommendedApp_Adapter;
import com.brirevio.flowerframes.recommended_apps.models.RecommendedApp_Arraylist;
import com.brirevio.flowerframes.utility.ConnectionDetector;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;
import com.brirevio.flowerframes.utility.RecyclerItemClickListener;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

public class Activity_Frames extends AppCompatActivity {

    private static final String TAG = Activity_Frames.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares it; set on each grid tap, sent to the
     * photo screen as "position" and read by the ad-closed dispatch.
     */
    public static int image_position;
    public boolean isclose = false;
    public RecommendedApp_Adapter recommendedApp_adapter;
    AlertDialog alertDialog;
    ImageView iv_back, iv_menu;
    GlobalFunction globalFunction;
    String status = "", msg = "", photo_url = "", category_name = "";
    RecyclerView recyclerview_frames, recyclerview_recommendedapp;
    RecyclerFrame_Adapter frames_adapter;
    ArrayList<Frame_Arraylist> frame_arraylist = new ArrayList<>();
    FramesDbHelper framesDbHelper;
    InterstitialAd interstitial;
    /**
     * _action_on_adclose holds the pending action code read after an ad closes: 1 dialog, 2
     * About_Us, 3 gallery, 4 camera; at 0 no dispatch branch matches, so nothing runs. lastscroll
     * is the adapter position restored at startup.
     */
    int imagecount = 0, percentage = 0, _action_on_adclose = 0, lastscroll = 0;
    /**
     * Set by getOutputMediaFile before a camera launch or from a gallery result, and read by
     * displayPhotoActivity; a failed gallery read leaves the earlier value in place.
     */
    Uri imageUri;
    /**
     * Request codes that onActivityResult compares against to tell a gallery pick from a camera
     * capture.
     */
    int SELECT_PICTURE = 1, TAKE_PICTURE = 2;
    GridLayoutManager gridLayoutManager;
    /**
     * True only during the 2000 ms after a first back press; a second press in that window takes
     * the exit path.
     */
    boolean doubleBackToExitPressedOnce = false;
    LinearLayout ll_add, ll_recommendedapp;
    AdRequest adRequest;
    String android_id, deviceId;
    LayoutInflater inflater;
    ConnectionDetector connectionDetector;
    ArrayList<RecommendedApp_Arraylist> recommendedApp_arraylist = new ArrayList<>();
    String[] recommended_appname, recommended_appicon, recommended_applink;
    String remove_ad = "";
    SharedPreferenceManager sharedPreferenceManager;
    HttpURLConnection con;
    int responseCode, flag = 0;
    /**
     * Kept as a field so the click handlers inside the popup's own views can dismiss it.
     */
    PopupWindow popupwindow;
    AppChecker appChecker;
    ProgressBar progress_image_download;
    TextView tv_image_downloaded, tv_images_total;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        globalFunction = new GlobalFunction(Activity_Frames.this);
        connectionDetector = new ConnectionDetector(Activity_Frames.this);
        inflater = LayoutInflater.from(Activity_Frames.this);
        sharedPreferenceManager = new SharedPreferenceManager(Activity_Frames.this);
        recyclerview_frames = findViewById(R.id.recyclerview_frames);
        framesDbHelper = new FramesDbHelper(Activity_Frames.this);
        // The database has to be open before getFramedata is queried below.
        framesDbHelper.openDataBase();

        RateThisApp.onStart(this);
        iv_menu = findViewById(R.id.iv_menu);

        RateThisApp.showRateDialogIfNeeded(this, R.style.MyAlertDialogStyle2);

        if (sharedPreferenceManager.get_Remove_Ad()) {
            remove_ad = "yes";
        } else {
            remove_ad = "no";
        }
        appChecker = new AppChecker(Activity_Frames.this);

        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification this app has showing under id 1 when the frame list opens.
        notifManager.cancel(1);

        ll_add = findViewById(R.id.ll_add);
        ll_recommendedapp = findViewById(R.id.ll_hsc);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        frames_adapter = new RecyclerFrame_Adapter(Activity_Frames.this, frame_arraylist, "mainframesactivity");
        // scalefactor is 100 dp in pixels, so the column count is how many 100 dp cells fit across
        // the usable width. Example: 1080 px at density 3 gives 300 per cell and 1080 - 18 = 1062
        // px, so 1062 / 300 truncates to 3; 1600 px at density 2 gives 1588 / 200 = 7.
        float scalefactor = getResources().getDisplayMetrics().density * 100;
        int width = metrics.widthPixels - dpToPx(6);
        int noOfColumns = (int) (width / scalefactor);
        // The computed count is used only on screens over 5 inches; smaller screens always get a
        // fixed 3 columns.
        if (globalFunction.getScreeninches() > 5) {
            gridLayoutManager = new GridLayoutManager(Activity_Frames.this, noOfColumns);
        } else {
            gridLayoutManager = new GridLayoutManager(Activity_Frames.this, 3);
        }
        recyclerview_frames.setLayoutManager(gridLayoutManager);
        recyclerview_frames.setAdapter(frames_adapter);
        // Columns 1, 4 and 6 hold the frame id, photo name and folder name. A null cursor leaves
        // the list empty, and an empty cursor leaves it cleared.
        Cursor cursor = framesDbHelper.getFramedata();
        if (cursor != null) {
            frame_arraylist.clear();
            if (cursor.moveToFirst()) {
                do {
                    String frame_id = cursor.getString(1);
                    String photo = cursor.getString(4);
                    String dir_name = cursor.getString(6);

                    // Each row gets the same base directory with a trailing separator; only the
                    // photo and folder names differ per frame.
                    String framelocalpath = globalFunction.getFrameDirectorypath() + File.separator;
                    frame_arraylist.add(new Frame_Arraylist(frame_id, photo, framelocalpath, dir_name));
                } while (cursor.moveToNext());
            }


            // The adapter was attached before the list was filled, so it must be told the data
            // changed.
            frames_adapter.notifyDataSetChanged();
            cursor.close();
        }

        // An empty stored string means no scroll position was ever saved; lastscroll then stays 0
        // and image_position takes the static position from TestImageCaptureActivity.
        if (!sharedPreferenceManager.getlastscroll().equals("")) {
            lastscroll = Integer.parseInt(sharedPreferenceManager.getlastscroll());
            System.out.println("last scroll to set-->" + lastscroll);
        } else {
            image_position = TestImageCaptureActivity.position;
        }

        // Jumps the layout to the saved item, then asks for a smooth scroll to the same position.
        recyclerview_frames.getLayoutManager().scrollToPosition(lastscroll);
        recyclerview_frames.smoothScrollToPosition(lastscroll);

        System.out.println("frame arraylist size-->" + frame_arraylist.size());

        recyclerview_frames.addOnItemTouchListener(new RecyclerItemClickListener(Activity_Frames.this, recyclerview_frames, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Code 1 is set first, so both branches below end at the selection dialog:
                // directly, after the ad closes, or at once if no ad is ready.
                _action_on_adclose = 1;
                image_position = position;
                // nextInt(4) returns 0 to 3, and adding min shifts that to 1 to 4; only 2 goes
                // through the ad path, so about one tap in four tries to show an interstitial.
                int max = 4;
                int min = 1;
                int diff = max - min;
                Random rn = new Random();
                int random = rn.nextInt(diff + 1);
                random += min;
                System.out.println("random =" + random);
                if (random == 2) {
                    showInterstitial(image_position);
                } else {
                    showalertdialog(image_position);
                }

                // Saves the first visible position, not the tapped one, so the next onCreate
                // scrolls the grid back to the same view.
                int pos = gridLayoutManager.findFirstVisibleItemPosition();
                System.out.println("last scroll position-->" + pos);
                sharedPreferenceManager.setlastscroll(String.valueOf(pos));
                // Clears every item's flag and then marks only the tapped frame "yes", so exactly
                // one frame shows as selected.
                for (int i = 0; i < frame_arraylist.size(); i++) {
                    frame_arraylist.get(i).setIschecked("no");
                }
                frame_arraylist.get(image_position).setIschecked("yes");
                frames_adapter.notifyDataSetChanged();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every menu tap and anchored to the top right, 72 dp down
                // from the top of the window.
                LayoutInflater layoutInflater
                        = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.popup_layout, null);
                TextView tv_about_us = popupView.findViewById(R.id.tv_about_us);
                TextView tv_change_language = popupView.findViewById(R.id.tv_change_language);
                tv_about_us.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupwindow.dismiss();
                        // About us goes through the same ad gate as a frame tap, using code 2.
                        _action_on_adclose = 2;
                        showInterstitial(image_position);
                    }
                });

                tv_change_language.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupwindow.dismiss();
                        Intent intent = new Intent(Activity_Frames.this, ChangeLanguage.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ChangeLanguage in the task
                        // and finishes the activities above it instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
                    }
                });

                popupwindow = new PopupWindow(Activity_Frames.this);
                popupwindow.setContentView(popupView);
                popupwindow.setWidth(dpToPx(230));
                popupwindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popupwindow.setFocusable(true);
                popupwindow.setOutsideTouchable(true);
                popupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int offsetY = dpToPx(72);

                popupwindow.showAtLocation(popupView, Gravity.TOP | Gravity.RIGHT, 0, offsetY);
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Built only when ads are not removed. Its listener requests a fresh ad after each close
        // or failure, then on close runs the pending action code.
        if (!sharedPreferenceManager.get_Remove_Ad()) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad));
            interstitial.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitial.loadAd(new AdRequest.Builder().build());
                    if (_action_on_adclose == 1) {
                        showalertdialog(image_position);
                    } else if (_action_on_adclose == 2) {
                        Intent intent = new Intent(Activity_Frames.this, About_Us.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
                    } else if (_action_on_adclose == 3) {
                        // The picker is only launched when external storage is mounted; otherwise
                        // a "no media" toast is shown.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/jpeg");
                            startActivityForResult(intent, SELECT_PICTURE);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomediafound), Toast.LENGTH_SHORT).show();
                        }
                    } else if (_action_on_adclose == 4) {
                        // An empty MediaStore row is inserted first so the camera app can write
                        // the full-size photo to that URI through EXTRA_OUTPUT; the same URI is
                        // copied into the "image" extra.
                        imageUri = getOutputMediaFile();
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intentCamera.putExtra("image", imageUri.toString());
                        startActivityForResult(intentCamera, TAKE_PICTURE);
                    }
                }

                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // Retries straight away after a failed load, without any delay or limit.
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            });
        }


        recyclerview_recommendedapp = findViewById(R.id.recyclerview_recommendedapp);
        // Fills the horizontal recommended-apps strip once, during creation.
        set_recommendedapp(recyclerview_recommendedapp);
    }

    /**
     * Builds one entry per index from three parallel string arrays. The name array's length drives
     * the loop, so the image and link arrays must be at least as long or indexing throws. Entries
     * are appended to the list, so a second call would list each app twice.
     */
    private void set_recommendedapp(RecyclerView recycler_recommendedapp) {
        recycler_recommendedapp.setLayoutManager(new LinearLayoutManager(Activity_Frames.this, LinearLayoutManager.HORIZONTAL, false));
        recommendedApp_adapter = new RecommendedApp_Adapter(Activity_Frames.this, recommendedApp_arraylist);
        recycler_recommendedapp.setAdapter(recommendedApp_adapter);

        recommended_appname = getResources().getStringArray(R.array.recommended_app_name);
        recommended_appicon = getResources().getStringArray(R.array.recommended_app_image);
        recommended_applink = getResources().getStringArray(R.array.recommended_app_link);
        for (int i = 0; i < recommended_appname.length; i++) {
            recommendedApp_arraylist.add(new RecommendedApp_Arraylist(recommended_appname[i], recommended_applink[i], recommended_appicon[i]));
        }

        recommendedApp_adapter.notifyDataSetChanged();
    }

    /**
     * Requests a banner ad on each resume when ads are not removed; the ll_add container is shown
     * only after a load succeeds and hidden when it fails.
     */
    private void loadAdd() {
        AdView mAdView = findViewById(R.id.adView);
        android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = md5(android_id).toUpperCase();
        adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                ll_add.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                ll_add.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, two per digest byte. Returns "" if the MD5 algorithm is unavailable; a null
     * argument throws NullPointerException at getBytes.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "ff" rather
                // than "ffffffff"; a small value such as 0x0A gives "a" and the loop pads it to
                // "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    private void showalertdialog(final int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.selection_dialog, null);
        // Builds the camera or gallery chooser as a full-width sheet pinned to the bottom of the
        // screen.
        AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Frames.this, R.style.AppTheme);
        alert.setView(dialogView);

        final Button buttonCameraOpen = dialogView.findViewById(R.id.buttonCameraOpen);
        final Button buttonGalleryOpen = dialogView.findViewById(R.id.buttonGalleryOpen);
        ImageView iv_cancel = dialogView.findViewById(R.id.iv_cancel);

        final Dialog dialog1 = alert.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close it; only the cancel icon, the back key or choosing an
        // option does.
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first so only width, height, gravity and
        // animation change.
        lp.copyFrom(dialog1.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.DialogAnimation;
        dialog1.getWindow().setAttributes(lp);

        // Listeners are attached after show(), which is still in time because clicks are handled
        // later on the same UI thread.
        dialog1.show();
        buttonCameraOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalFunction.sendAnalyticsData(TAG, "Camera opened");
                // The chosen action starts first and then the sheet is dismissed.
                displayCamera();
                dialog1.dismiss();
            }
        });

        buttonGalleryOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalFunction.sendAnalyticsData(TAG, "Gallery opened");
                displayGallery();
                dialog1.dismiss();
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    /**
     * Code 3 is set before branching so that whichever path runs later, either the ad-close
     * listener or showInterstitial's immediate dispatch, opens the gallery. With ads removed the
     * picker opens at once.
     */
    public void displayGallery() {
        _action_on_adclose = 3;
        if (sharedPreferenceManager.get_Remove_Ad()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/jpeg");
                startActivityForResult(intent, SELECT_PICTURE);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomediafound), Toast.LENGTH_SHORT).show();
            }
        } else {
            showInterstitial(image_position);
        }
    }

    /**
     * Same pattern as displayGallery with code 4: the camera is launched directly when ads are
     * removed, otherwise through showInterstitial.
     */
    public void displayCamera() {
        _action_on_adclose = 4;
        if (sharedPreferenceManager.get_Remove_Ad()) {
            imageUri = getOutputMediaFile();
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intentCamera.putExtra("image", imageUri.toString());
            startActivityForResult(intentCamera, TAKE_PICTURE);
        } else {
            showInterstitial(image_position);
        }
    }


    /**
     * Inserts a new image row into external MediaStore with a fixed title and description and
     * returns its content URI, which the camera fills in.
     */
    public Uri getOutputMediaFile() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Camera Pro");
        values.put(MediaStore.Images.Media.DESCRIPTION, "example.studio");
        return getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * selection_id is 1 for a camera capture and 2 for a gallery pick. If imageUri is null,
     * toString throws here; both callers catch that and show an "image not found" toast.
     */
    public void displayPhotoActivity(int i) {
        Intent intent = new Intent(getApplicationContext(), TestImageCaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("image", imageUri.toString());
        bundle.putInt("selection_id", i);
        bundle.putInt("position", image_position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a capture the result intent is not read, because the photo was already written to
        // imageUri through EXTRA_OUTPUT.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            try {
                displayPhotoActivity(1);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.imagenotfound), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
            try {
                imageUri = data.getData();
            } catch (Exception e) {
            }
            try {
                displayPhotoActivity(2);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.imagenotfound), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Has three outcomes. With ads removed it runs the pending action at once. With an ad loaded
     * it only shows the ad, and the listener set in onResume runs the action on close. Otherwise
     * it starts a background load if none is running and runs the action immediately, so the user
     * never waits for an ad.
     */
    private void showInterstitial(int position) {
        if (sharedPreferenceManager.get_Remove_Ad()) {
            if (_action_on_adclose == 1) {
                showalertdialog(position);
            } else if (_action_on_adclose == 2) {
                startActivity(new Intent(Activity_Frames.this, About_Us.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
            } else if (_action_on_adclose == 3) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/jpeg");
                    startActivityForResult(intent, SELECT_PICTURE);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomediafound), Toast.LENGTH_SHORT).show();
                }
            } else if (_action_on_adclose == 4) {
                imageUri = getOutputMediaFile();
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intentCamera.putExtra("image", imageUri.toString());
                startActivityForResult(intentCamera, TAKE_PICTURE);
            }
        } else {
            // Uses the app-wide MyApplication.interstitial, not the field built in onCreate.
            if (MyApplication.interstitial != null && MyApplication.interstitial.isLoaded()) {
                MyApplication.interstitial.show();
            } else {
                // The isLoading check keeps a second request from starting while one is in flight;
                // the load only starts after ConnectionBuddy confirms network access.
                if (MyApplication.interstitial != null && !MyApplication.interstitial.isLoading()) {
                    ConnectionBuddy.getInstance().hasNetworkConnection(new NetworkRequestCheckListener() {
                        @Override
                        public void onResponseObtained() {
                            MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                        }

                        @Override
                        public void onNoResponse() {

                        }
                    });
                }

                if (_action_on_adclose == 1) {
                    showalertdialog(position);
                } else if (_action_on_adclose == 2) {
                    startActivity(new Intent(Activity_Frames.this, About_Us.class));
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
                } else if (_action_on_adclose == 3) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/jpeg");
                        startActivityForResult(intent, SELECT_PICTURE);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomediafound), Toast.LENGTH_SHORT).show();
                    }
                } else if (_action_on_adclose == 4) {
                    imageUri = getOutputMediaFile();
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intentCamera.putExtra("image", imageUri.toString());
                    startActivityForResult(intentCamera, TAKE_PICTURE);
                }
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // MyApplication.interstitial is a static shared instance, so setting its listener on every
        // resume makes ad closes dispatch into this activity and replaces any listener another
        // screen set. A load is requested only when no ad is ready or loading.
        if (!sharedPreferenceManager.get_Remove_Ad()) {
            if (MyApplication.interstitial != null && !MyApplication.interstitial.isLoaded() && !MyApplication.interstitial.isLoading()) {
                ConnectionBuddy.getInstance().hasNetworkConnection(new NetworkRequestCheckListener() {
                    @Override
                    public void onResponseObtained() {
                        MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onNoResponse() {

                    }
                });
            }

            MyApplication.interstitial.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    // Starts loading the next ad as soon as one closes, so a later tap may find it
                    // ready.
                    MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                    if (_action_on_adclose == 1) {
                        showalertdialog(image_position);
                    } else if (_action_on_adclose == 2) {
                        Intent intent = new Intent(Activity_Frames.this, About_Us.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
                    } else if (_action_on_adclose == 3) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/jpeg");
                            startActivityForResult(intent, SELECT_PICTURE);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nomediafound), Toast.LENGTH_SHORT).show();
                        }
                    } else if (_action_on_adclose == 4) {
                        imageUri = getOutputMediaFile();
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intentCamera.putExtra("image", imageUri.toString());
                        startActivityForResult(intentCamera, TAKE_PICTURE);
                    }
                }

                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // Retries after a failure only when no load is running and the network check
                    // gets a response.
                    if (MyApplication.interstitial != null && !MyApplication.interstitial.isLoading()) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(new NetworkRequestCheckListener() {
                            @Override
                            public void onResponseObtained() {
                                MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                            }

                            @Override
                            public void onNoResponse() {

                            }
                        });
                    }
                }
            });
        }


        Random rn = new Random();
        int is_recommended = rn.nextInt(4) + 1;
        System.out.println("is_recommended =" + is_recommended);


        // The banner container is hidden for ad-free users; everyone else gets a fresh banner
        // request on each resume.
        if (sharedPreferenceManager.get_Remove_Ad()) {
            ll_add.setVisibility(View.GONE);
        } else {
            loadAdd();
        }
        globalFunction.set_locale_language();
    }

    @Override
    public void onBackPressed() {
        // A second press within the window picks a number from 1 to 3: 1 or 2, about two times in
        // three, shows the recommended-apps screen through appChecker, and 3 calls finishAffinity,
        // which finishes this activity and those below it in the task.
        if (doubleBackToExitPressedOnce) {
            int min_1 = 1, max_1 = 3;
            Random r = new Random();
            int randomno1 = r.nextInt( max_1 - min_1 + 1 ) + min_1;
            if(randomno1==1 || randomno1==2){
                appChecker.show_recommendedApps(true);
            }else {
                finishAffinity();
            }
            return;
        }

        // The first press only arms the flag and shows a hint; the Handler, created on the UI
        // thread, clears the flag 2000 ms later.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.backtext), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * Uses the system display density rather than this activity's resources and truncates the
     * result; for example 6 dp at density 2.75 gives 16.5, which becomes 16 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}

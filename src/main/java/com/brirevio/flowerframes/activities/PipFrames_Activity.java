/*
 * Shows the frames stored in the local database as a grid and returns the tapped item's position
 * to the calling activity through setResult before finishing. onCreate sizes the grid, copies
 * cursor rows into frame_arraylist, restores the saved scroll position and installs the tap
 * handler. On a tap, a random draw decides whether an interstitial ad comes first. The result is
 * then delivered either at once or from the ad's onAdClosed callback, which shares image_position
 * and _action_on_adclose with the tap handler. When the ad-removal preference is set, banner and
 * interstitial loading are skipped.
 */
package com.brirevio.flowerframes.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirevio.flowerframes.Notification.MyApplication;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.adapters.RecyclerFrame_Adapter;
import com.brirevio.flowerframes.arraylist.Frame_Arraylist;
import com.brirevio.flowerframes.utility.ConnectionDetector;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;
import com.brirevio.flowerframes.utility.RecyclerItemClickListener;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PipFrames_Activity extends AppCompatActivity {
    private static final String TAG = "PipFrames_Activity";
    ConnectionDetector connectionDetector;
    LayoutInflater inflater;
    AlertDialog alertDialog;
    FramesDbHelper framesDbHelper;
    SharedPreferenceManager sharedPreferenceManager;
    public boolean isclose = false;
    RecyclerView recyclerview_frames;
    GridLayoutManager gridLayoutManager;
    String status = "";
    String msg = "";
    String photo_url = "";
    String category_name = "";
    ArrayList<Frame_Arraylist> frame_arraylist = new ArrayList<Frame_Arraylist>();
    GlobalFunction globalFunction;
    ImageView iv_back, iv_menu;
    int imagecount = 0;
    LinearLayout ll_add;
    AdRequest adRequest;
    String android_id, deviceId;
    InterstitialAd interstitial;
    int percentage = 0;
    TextView tv_image_downloaded, tv_images_total;
    ProgressBar progress_image_download;
    /**
     * Set to 1 when a tap takes the ad path. showInterstitial and the onAdClosed listener
     * installed in onResume read it to decide whether to return the result. Nothing shown here
     * sets it back to 0.
     */
    int _action_on_adclose = 0;
    /**
     * Static, so every instance of this activity shares one value. It is passed back under the
     * "imageposition" extra.
     */
    public static int image_position;
    /**
     * Adapter position to scroll to when the grid opens. It is restored from preferences, where it
     * is kept as a string.
     */
    int lastscroll = 0;
    RecyclerFrame_Adapter frames_adapter;
    int SELECT_PICTURE = 1;
    int TAKE_PICTURE = 2;
    Uri imageUri;
    int flag;
    HttpURLConnection con;
    int responseCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView so the theme applies to the views
        // inflated from the layout.
        setTheme(R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

        globalFunction = new GlobalFunction(this);
        connectionDetector = new ConnectionDetector(this);

        inflater = LayoutInflater.from(this);

        sharedPreferenceManager = new SharedPreferenceManager(this);

        recyclerview_frames = findViewById(R.id.recyclerview_frames);
        
        framesDbHelper = new FramesDbHelper(this);
        // The database stays open only while the cursor is read; it is closed after the list is
        // filled.
        framesDbHelper.openDataBase();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ll_add = findViewById(R.id.ll_add);
        iv_menu = findViewById(R.id.iv_menu);
        iv_menu.setVisibility(View.GONE);


        // The adapter holds the same list object that is filled below, so notifyDataSetChanged
        // after the loop is enough to show the rows.
        frames_adapter = new RecyclerFrame_Adapter(PipFrames_Activity.this, frame_arraylist, "framesactivity");
        int widthPixels = displayMetrics.widthPixels;

        // number of 100dp-wide columns that fit on screen
        // The cast keeps only whole columns, so 3.54 becomes 3. GridLayoutManager rejects a span
        // below 1.
        int noOfColumns = (int)((widthPixels - dpToPx(6))/ (getResources().getDisplayMetrics().density * 100));
        // Screens over 5 inches get the computed column count and smaller ones a fixed 3. For
        // example, at width 1440 and density 2, (1440 - 12) / 200 = 7.14, which gives 7 columns.
        // dpToPx uses the system density, while the divisor uses this activity's density.
        if (globalFunction.getScreeninches() > 5) {
            gridLayoutManager = new GridLayoutManager(this, noOfColumns);
        } else {
            gridLayoutManager = new GridLayoutManager(this, 3);
        }

        // The banner is requested only while ads are not removed; otherwise its container is
        // hidden and never filled.
        if (sharedPreferenceManager.get_Remove_Ad()) {
            ll_add.setVisibility(View.GONE);
        }else {
            loadAdd();
        }

        recyclerview_frames.setLayoutManager(gridLayoutManager);
        recyclerview_frames.setAdapter(frames_adapter);

        // A null cursor leaves frame_arraylist empty and skips both notifyDataSetChanged and
        // close.
        Cursor framedata = framesDbHelper.getFramedata();
        if (framedata != null) {
            frame_arraylist.clear();
            if (framedata.moveToFirst()) {
                do {
                    // Column 0 is skipped; columns 1, 4 and 6 are read by index, so they depend on
                    // the query's column order.
                    String _frame_id = framedata.getString(1);
                    String _photo_name = framedata.getString(4);
                    String _dir_name = framedata.getString(6);

                    // Every row gets the same thumbnail directory, and the row's own directory
                    // name is passed as a separate field.
                    String _framepath_thumb = globalFunction.getFrameDirectorypath() + "" + File.separator;
                    frame_arraylist.add(new Frame_Arraylist(_frame_id, _photo_name, _framepath_thumb, _dir_name));
                } while (framedata.moveToNext());
            }
            frames_adapter.notifyDataSetChanged();
            framedata.close();
        }
        framesDbHelper.closeDB();

        // An empty string means no position was saved, so lastscroll stays 0 and image_position is
        // copied from Activity_Frames. The tap handler below writes the value from String.valueOf
        // of an int, so parseInt can read it.
        if (!sharedPreferenceManager.getlastscroll().equals("")) {
            lastscroll = Integer.parseInt(sharedPreferenceManager.getlastscroll());
            System.out.println("last scroll to set-->" + lastscroll);
        } else {
            image_position = Activity_Frames.image_position;
        }

        // The grid jumps to the position first and then smooth-scrolls to the same index.
        recyclerview_frames.getLayoutManager().scrollToPosition(lastscroll);
        recyclerview_frames.smoothScrollToPosition(lastscroll);

        System.out.println("frame arraylist size-->"+frame_arraylist.size());

        recyclerview_frames.addOnItemTouchListener(
                new RecyclerItemClickListener(PipFrames_Activity.this, recyclerview_frames, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // random number from 1 to 4; on 1 or 3 an interstitial is shown first
                        int random_number = (int) (Math.random() * 4.0) + 1;
                        System.out.println("random_number==>"+random_number);

                        if (random_number == 1 || random_number == 3) {
                            _action_on_adclose = 1;
                            image_position = position;
                            showInterstitial(image_position);
                        }else {
                            image_position = position;
                            setdata(image_position);
                        }

                        // The first visible row is saved rather than the tapped one, so reopening
                        // shows the same screenful. This still runs after setdata, because
                        // finish() does not stop the current method.
                        int last_scroll_position = gridLayoutManager.findFirstVisibleItemPosition();
                        System.out.println("last scroll position-->"+last_scroll_position);
                        sharedPreferenceManager.setlastscroll(String.valueOf(last_scroll_position));
                    }

                    @Override public void onLongItemClick(View view, int position) {
                    }}));


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This per-activity ad's close listener requests a new ad and returns the result without
        // checking _action_on_adclose.
        if (!sharedPreferenceManager.get_Remove_Ad()){
            interstitial = new InterstitialAd(PipFrames_Activity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad));

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitial.loadAd(new AdRequest.Builder().build());
                    setdata(image_position);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    /**
     * Reuses the intent that started this activity, so its existing extras go back with
     * "imageposition". The slide-down animation is set after finish() so it applies to this exit.
     */
    private void setdata(int image_position) {
        Intent intent = getIntent();
        intent.putExtra("imageposition", image_position);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }

    /**
     * Three outcomes. With ads removed, the result is returned at once. With the shared ad loaded,
     * it is shown, and the result comes later from the onAdClosed listener installed in onResume.
     * Otherwise a load may be started for next time and the result is returned immediately.
     */
    private void showInterstitial(int _image_position) {
        // Show the ad if it's ready
        if (sharedPreferenceManager.get_Remove_Ad()) {
            if (_action_on_adclose == 1) {
                setdata(_image_position);
            }
        }else {
            // onResume has run before any tap can arrive, so the shared ad already has this
            // activity's listener when show() is called.
            if (MyApplication.interstitial != null && MyApplication.interstitial.isLoaded()) {
                MyApplication.interstitial.show();
            }else {
                if (MyApplication.interstitial != null && !MyApplication.interstitial.isLoading()){
                    // A new request is made only after the network check gets a response;
                    // onNoResponse does nothing, so no load starts offline.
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
                // The caller is not kept waiting for the ad to load; the result goes back without
                // an ad.
                if (_action_on_adclose == 1) {
                    setdata(_image_position);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preloads the shared interstitial when it is neither loaded nor loading, so a later tap
        // can find it ready.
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
        }
        if (!sharedPreferenceManager.get_Remove_Ad()){
            // The listener is replaced on every resume, so callbacks from the application-wide ad
            // reach the current activity instance. On close it requests the next ad, then returns
            // the result only if the tap chose the ad path. On a failed load it retries only when
            // no request is running and the network check answers.
            MyApplication.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                    if (_action_on_adclose == 1) {
                        setdata(image_position);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (MyApplication.interstitial != null && !MyApplication.interstitial.isLoading()){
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

    }

    /**
     * No result is set on this path, so the caller receives RESULT_CANCELED. The same slide-down
     * animation as setdata is used.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }

    /**
     * Uses the system density and truncates; for example, 6dp at density 2.625 is 15.75, which
     * becomes 15 pixels.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The banner container stays hidden until an ad loads. Each failure hides it again and
     * requests another ad with the same AdRequest, so failures keep retrying.
     */
    private void loadAdd() {
        final AdView adView = findViewById(R.id.adView);

        android_id = Settings.Secure.getString(PipFrames_Activity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = Activity_Frames.md5(android_id).toUpperCase();
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ll_add.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.loadAd(adRequest);
                    ll_add.setVisibility(View.GONE);
                }
            });
    }
}

/*
 * Shows the finished picture from TestImageCaptureActivity.finalbitmap and lets the user save or
 * share the composed sticker view as a PNG. A save or share tap records its choice in flag. When
 * ads are enabled the tap goes through showInterstitial, and the chosen action runs either at once
 * or later from an interstitial's onAdClosed callback, which reads flag. sharelayout always calls
 * savelayout first and then shares the file whose path savelayout left in imagePath. onCreate
 * loads a banner, and onResume reloads the application-wide interstitial and gives it this
 * screen's listener.
 */
package com.brirevio.flowerframes.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirevio.flowerframes.Notification.MyApplication;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.utility.GlobalFunction;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class ShareImageActivity extends AppCompatActivity {
    ImageView iv_back, Backround_Imageview, iv_share, iv_save;
    /**
     * Snapshot of the sticker view's drawing cache, taken fresh in savelayout and written out as a
     * PNG.
     */
    Bitmap bitmap;
    /**
     * Absolute path of the file savelayout most recently chose; sharelayout reads it right after
     * saving, so it names the file just written or attempted.
     */
    String imagePath;
    LinearLayout ll_add, ll_share, ll_save;
    AdView adView;
    InterstitialAd interstitial;
    AdRequest adRequest;
    GlobalFunction globalFunction;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Pending action: 1 means save, 2 means share, 0 before any tap. It is set before any ad is
     * shown because onAdClosed runs later and reads it to know which action to carry out.
     */
    int flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme1);
        setContentView(R.layout.share_image_activity);

        Backround_Imageview = findViewById(R.id.backgroung_image_view);
        // Static bitmap handed over from the capture screen; it has to be set before this activity
        // starts, since this is the only place the preview image is assigned.
        Backround_Imageview.setImageBitmap(TestImageCaptureActivity.finalbitmap);
        Backround_Imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

        sharedPreferenceManager = new SharedPreferenceManager(this);
        iv_back = findViewById(R.id.iv_back);
        iv_share = findViewById(R.id.iv_share);
        iv_save = findViewById(R.id.iv_save);
        ll_add = findViewById(R.id.ad_layout);

        adView = findViewById(R.id.adView);
        ll_share = findViewById(R.id.ll_share);
        ll_save = findViewById(R.id.ll_save);


        globalFunction = new GlobalFunction(ShareImageActivity.this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 2;
                // With ads removed the share runs at once; otherwise showInterstitial decides
                // whether an ad is shown first.
                if (sharedPreferenceManager.get_Remove_Ad()) {
                    sharelayout();
                } else {
                    showInterstitial();
                }


            }
        });
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 1;
                if (sharedPreferenceManager.get_Remove_Ad()) {
                    savelayout();
                } else {
                    showInterstitial();
                }
            }
        });

        // This activity's own interstitial is built only when ads are enabled. Its listener
        // reloads a fresh ad after each close or failure so one can be ready next time, and on
        // close runs the pending action chosen by flag.
        if (!sharedPreferenceManager.get_Remove_Ad()) {
            interstitial = new InterstitialAd(ShareImageActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad));

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitial.loadAd(new AdRequest.Builder().build());
                    if (flag == 2) {
                        sharelayout();
                    } else if (flag == 1) {
                        savelayout();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            });
        }
        loadbannerAd();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the slide-down transition is set
        // right after finishing so it replaces the default exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }

    /**
     * Shows the application-wide interstitial when it is loaded, leaving the save or share to the
     * onAdClosed listener set in onResume. If no ad is ready the user is not made to wait: a load
     * is started for next time, only when none is in progress and a network check gets a response,
     * and the action runs immediately.
     */
    private void showInterstitial() {
        // Rechecked here so a call made after ads were removed still carries out the pending
        // action without any ad.
        if (sharedPreferenceManager.get_Remove_Ad()) {
            if (flag == 2) {
                sharelayout();
            } else if (flag == 1) {
                savelayout();
            }
        } else {
            if (MyApplication.interstitial != null && MyApplication.interstitial.isLoaded()) {
                MyApplication.interstitial.show();
            } else {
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

                if (flag == 2) {
                    sharelayout();
                } else if (flag == 1) {
                    savelayout();
                }
            }
        }
    }


    /**
     * With ads removed the banner container is hidden and no request is made. Otherwise the
     * container appears once a banner loads; each failure hides it again and retries with the same
     * request object.
     */
    private void loadbannerAd() {
        if (sharedPreferenceManager.get_Remove_Ad()) {
            ll_add.setVisibility(View.GONE);
        } else {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    ll_add.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorno) {
                    adView.loadAd(adRequest);
                    ll_add.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sharing always writes a new file first, so the user also sees the save toast and keeps a
     * copy in the folder. On Android 6.0 (API 23) and later the file is passed as a content URI
     * from the FileProvider whose authority is the package name plus ".provider"; older versions
     * get a plain file URI.
     */
    public void sharelayout() {
        savelayout();
        // A failed save leaves no file, and then nothing is shared.
        if (!new File(imagePath).exists()) {
            return;
        }
        // Create the intent needed to share image
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? FileProvider.getUriForFile(ShareImageActivity.this, getApplicationContext().getPackageName() + ".provider", new File(imagePath)) : Uri.fromFile(new File(imagePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Invoke system"s sharing options
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Photo Via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders the sticker view through its drawing cache with a transparent background colour, so
     * areas the view does not paint stay clear in the PNG. It then writes the image to external
     * storage if mounted, or to app-private storage otherwise, in a folder named by the
     * app_name_new string.
     */
    private void savelayout() {

        // If the sticker view is gone, bitmap keeps whatever an earlier call captured.
        if (TestImageCaptureActivity.sticker_view != null) {
            TestImageCaptureActivity.sticker_view.setDrawingCacheEnabled(true);
            TestImageCaptureActivity.sticker_view.setDrawingCacheBackgroundColor(getResources().getColor(android.R.color.transparent));
            bitmap = TestImageCaptureActivity.sticker_view.getDrawingCache();
        }
        // Only MEDIA_MOUNTED counts as writable; read-only or removed storage falls through to the
        // internal branch.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            // EXTERNAL STORAGE : If SDCard present and Mounted
            // Create an directory
            String root = Environment.getExternalStorageDirectory().toString();

            File myDir = new File(root + "/" + getResources().getString(R.string.app_name_new));
            // mkdirs returns false when the folder already exists, and that result is ignored; a
            // real failure shows up as an exception when the file is opened.
            myDir.mkdirs();

            Random generator = new Random();
            int n = 10000;
            // The name is a random number from 0 to 9999, e.g. "4821.png". Drawing the same number
            // again overwrites the earlier file in this folder.
            n = generator.nextInt(n);
            String fname = n + ".png";
            File imagefile = new File(myDir, fname);
            imagePath = imagefile.getAbsolutePath();
            Log.i("Path of saved image.", imagePath);
            System.err.print("Path of saved image." + imagePath);
            try (FileOutputStream out = new FileOutputStream(imagefile)) {
                // The quality value 100 is a hint that PNG ignores, since PNG compression is
                // lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photosavedtogallery), Toast.LENGTH_SHORT).show();
                out.close();
            } catch (Exception e) {
                // On any write error the partly written file is removed so no broken image
                // remains; sharelayout then finds no file and stops.
                imagefile.delete();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photonotsaved), Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }

            // Request ScanFile !!!
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imagePath},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("MediaScanner", "Scanned " + path + ":");
                            Log.i("MediaScanner", "-> uri=" + uri);
                        }
                    });
        } else {
            // External Storage not Available, Save to Internal Storage
            File directory = new File(getFilesDir() + "/" + getResources().getString(R.string.app_name_new));
            directory.mkdirs();
            Random generator = new Random();
            int n = 10000;
            n = generator.nextInt(n);
            String fname = n + ".png";
            File imagefile = new File(directory, fname);
            imagePath = imagefile.getAbsolutePath();
            Log.i("Path of saved image.", imagePath);
            System.err.print("Path of saved image." + imagePath);
            try (FileOutputStream out = new FileOutputStream(imagefile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photosavedtogallery), Toast.LENGTH_SHORT).show();
                out.close();
            } catch (Exception e) {
                imagefile.delete();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.photonotsaved), Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }

            // Request ScanFile !!!
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("MediaScanner", "Scanned " + path + ":");
                    Log.i("MediaScanner", "-> uri=" + uri);
                }
            });
        }

    }

    /**
     * Runs on every return to this screen. It starts loading the application-wide interstitial if
     * it is neither loaded nor loading and a network check gets a response. It then replaces that
     * ad's listener with one tied to this activity, so closing the ad triggers this screen's
     * pending action and a reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    MyApplication.interstitial.loadAd(new AdRequest.Builder().build());
                    if (flag == 2) {
                        sharelayout();
                    } else if (flag == 1) {
                        savelayout();
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failed load is retried only when nothing is loading and the network check
                    // responds, so requests do not pile up.
                    if (MyApplication.interstitial != null) {
                        if (!MyApplication.interstitial.isLoading()) {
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
                }
            });

        }
    }
}

package com.brirevio.flowerframes.Notification;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brirevio.flowerframes.R;

/**
 * The application class. Holds the one interstitial the screens share, created and asked to
 * load at start; each screen sets its own listener on it when it resumes.
 */
public class MyApplication extends Application {
    public static InterstitialAd interstitial;

    @Override
    public void onCreate() {
        super.onCreate();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad));
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}

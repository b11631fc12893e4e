// Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads.InterstitialAd). No
// ad is ever filled: loadAd calls no listener back (the app's failure handlers reload at once, so
// a failure answer would loop), isLoaded and isLoading stay false, so every ad path goes straight
// on to its action.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}

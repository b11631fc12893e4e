// Stand-in for the ad service's AdListener (com.google.android.gms.ads.AdListener): the app
// overrides what it needs; the stand-in ads never call it.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

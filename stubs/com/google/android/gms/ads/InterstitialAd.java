/*
 * Stand-in for the Google Mobile Ads interstitial. An ad service is not rebuilt here: loading
 * succeeds at once with nothing fetched, and show() shows no ad, only logs it, and reports the ad
 * closed, as a real ad does when the user closes it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "Ads";
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        Log.i(TAG, "interstitial " + adUnitId + " loaded");
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i(TAG, "interstitial " + adUnitId + " shown");
        adListener.onAdClosed();
    }
}

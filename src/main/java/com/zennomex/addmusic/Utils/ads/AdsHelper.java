/*
 * Wraps Google Mobile Ads through a lazily created singleton: create builds it once and at once
 * starts loading an interstitial, and getInstance returns it, or null before create. An
 * interstitial is kept preloaded. A failed load retries on the same object, while closing a shown
 * ad, or asking to show one that is not ready, swaps in a new InterstitialAd and loads it. Banner
 * methods act only on the AdView passed in.
 */
package com.zennomex.addmusic.Utils.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zennomex.addmusic.R;

public class AdsHelper {
    private InterstitialAd mInterstitialAd;
    private static AdsHelper adsHelper;
    private static final String TOAST_TEXT = "Test ads are being shown. To show live ads, replace the ad unit ID in res/values/strings.xml with your own ad unit ID.";
    private Context context;

    /**
     * This is not synchronized. Later calls ignore their Context and return the first instance.
     */
    public static AdsHelper create(Context context) {
        if (adsHelper == null) {
            adsHelper = new AdsHelper(context);
        }
        return adsHelper;
    }

    public AdsHelper(Context context)
    {
        this.context = context;
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    public static synchronized AdsHelper getInstance() {
        return adsHelper;
    }


    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Reloads the same interstitial right away after each failure.
                loadInterstitial();
            }

            @Override
            public void onAdClosed() {
                // A shown interstitial is replaced by a fresh object rather than reloaded.
                loadNextInterstitial();
            }
        });
        return interstitialAd;
    }
    public void showInterstitial() {
        // Show the ad if it's ready. Otherwise prepare a new one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // A not-ready ad, including one still loading, is dropped and a new request starts, so
            // this call shows nothing.
            loadNextInterstitial();
        }
    }

    // Request an ad for the current interstitial.
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void loadNextInterstitial() {
        // Create a fresh interstitial and load it to prepare for the next showing.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    public void showBanner(AdView mainAdView) {
         // The view is made visible before the request, so it shows while the ad loads.
         showAdView(mainAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mainAdView.loadAd(adRequest);
    }

    public void hideAdView(AdView mainAdView) {
        mainAdView.setVisibility(View.GONE);
    }

    public void showAdView(AdView mainAdView) {
        mainAdView.setVisibility(View.VISIBLE);
    }
}

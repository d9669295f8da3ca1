/*
 * Sets up app-wide services when the process starts: Crashlytics crash reporting through Fabric
 * first, then fonts and the preferences singleton. Ads are created later, from a Handler message
 * posted 500 ms ahead, so AdsHelper setup runs after onCreate returns.
 */
package com.zennomex.addmusic;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.zennomex.addmusic.Utils.ads.AdsHelper;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.Utils.ui.FontUtils;

import io.fabric.sdk.android.Fabric;

public class ApplicationController extends Application {
    public static boolean isWalkthroughShowing = false;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Set up ads shortly after startup.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Runs on the main looper about 500 ms after onCreate. Until then
                // AdsHelper.getInstance() returns null.
                AdsHelper.create(ApplicationController.this);
                return false;
            }
        }).sendEmptyMessageDelayed(0,500);

        FontUtils.init(this);
        // This runs after the ad message is queued but before it fires, because the delayed
        // callback cannot run until onCreate returns.
        PreferencesHelper.initializeInstance(this);
    }
}

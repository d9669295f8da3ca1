/*
 * Sends messages to the Android info log under one fixed tag.
 */
package com.zennomex.addmusic.Utils.ui;

import android.util.Log;

public class AppLog {
    private static final String APP_TAG = "AudioRecorder";

    public static int logString(String message){
        return Log.i(APP_TAG, message);
    }
}

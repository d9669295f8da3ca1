/*
 * Stand-in for FFmpegAndroid's answer to loadBinary: called when ffmpeg can't be run.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }
}

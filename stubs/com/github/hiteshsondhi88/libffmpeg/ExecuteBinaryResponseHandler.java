/*
 * Stand-in for FFmpegAndroid's answer to execute: the stages of one ffmpeg run, all called on the
 * main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /**
     * One line that ffmpeg printed.
     */
    public void onProgress(String message) {
    }

    /**
     * All that ffmpeg printed, when it exited with 0.
     */
    public void onSuccess(String message) {
    }

    /**
     * All that ffmpeg printed, when it exited otherwise or could not be run.
     */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}

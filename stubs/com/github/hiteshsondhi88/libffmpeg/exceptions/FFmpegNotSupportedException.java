/*
 * Stand-in for FFmpegAndroid's exception for a device its ffmpeg can't run on.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

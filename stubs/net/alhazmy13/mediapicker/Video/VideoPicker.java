/*
 * Stand-in for MediaPicker's video picker, which is not served here. build() starts
 * VideoActivity for result with VIDEO_PICKER_REQUEST_CODE; it returns the picked or recorded
 * video's path in an ArrayList<String> under EXTRA_VIDEO_PATH.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_DIRECTORY = "directory";
    static final String EXTRA_EXTENSION = "extension";
    static final String EXTRA_DEBUG = "debug";

    public enum Mode {
        CAMERA, GALLERY
    }

    /**
     * Where a recorded video goes: a folder of the app's external files.
     */
    public enum Directory {
        DEFAULT(Environment.DIRECTORY_MOVIES);

        final String folder;

        Directory(String folder) {
            this.folder = folder;
        }
    }

    public enum Extension {
        MP4(".mp4");

        final String suffix;

        Extension(String suffix) {
            this.suffix = suffix;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, VideoActivity.class);
        }

        public Builder mode(Mode mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        public Builder directory(Directory directory) {
            intent.putExtra(EXTRA_DIRECTORY, directory);
            return this;
        }

        public Builder extension(Extension extension) {
            intent.putExtra(EXTRA_EXTENSION, extension);
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            intent.putExtra(EXTRA_DEBUG, debug);
            return this;
        }

        public void build() {
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}

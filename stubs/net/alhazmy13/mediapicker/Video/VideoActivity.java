/*
 * Stand-in for MediaPicker's picker screen, which is not served here. It asks the system camera
 * (CAMERA mode) to record into a new file, or the gallery (GALLERY mode) for a video, and returns
 * the video's path; backing out returns RESULT_CANCELED.
 */
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class VideoActivity extends Activity {
    private static final String TAG = "VideoPicker";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getSerializableExtra(VideoPicker.EXTRA_MODE) == VideoPicker.Mode.CAMERA) {
            VideoPicker.Directory directory = (VideoPicker.Directory) intent.getSerializableExtra(VideoPicker.EXTRA_DIRECTORY);
            VideoPicker.Extension extension = (VideoPicker.Extension) intent.getSerializableExtra(VideoPicker.EXTRA_EXTENSION);
            File video = new File(getExternalFilesDir(directory.folder), "VID_" + System.currentTimeMillis() + extension.suffix);
            cameraPath = video.getAbsolutePath();
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video));
            startActivityForResult(capture, REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String path = cameraPath;
        if (requestCode == REQUEST_GALLERY) {
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            path = cursor.getString(0);
            cursor.close();
        }
        if (getIntent().getBooleanExtra(VideoPicker.EXTRA_DEBUG, false)) {
            Log.d(TAG, "video path: " + path);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        setResult(RESULT_OK, new Intent().putExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
        finish();
    }
}

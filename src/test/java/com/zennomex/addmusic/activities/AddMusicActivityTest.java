/*
 * Drives AddMusicActivity with real media: home and the video picker lead into it, the audio
 * picker and a countdown start an ffmpeg merge, and ffprobe checks the result. Other tests cover
 * the first-run walkthrough, sharing, deleting and saving the result, and the device-not-supported
 * dialog. For that last case the test sets the ffmpeg.binary property to a path that does not
 * exist and clears it in finally, so later tests run with ffmpeg again.
 */
package com.zennomex.addmusic.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennomex.addmusic.AppRun;
import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.Utils.storage.GetFolderPath;
import com.zennomex.addmusic.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddMusicActivityTest extends AppRun {

    private static AddMusicActivity open(Intent intent) throws Exception {
        // Each test starts with the editor's video already prepared and playing.
        AddMusicActivity editor = Robolectric.buildActivity(AddMusicActivity.class, intent).setup().get();
        play((VideoView) editor.findViewById(R.id.videoView));
        return editor;
    }

    /**
     * Chooses the track in the audio picker, lets "Starts in" and the countdown run, and waits for
     * ffmpeg. Returns the video the editor then plays.
     */
    private static String addMusic(AddMusicActivity editor, String music) throws Exception {
        click(editor, R.id.rlSelectMusic);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picker is a chooser; its EXTRA_INTENT holds the wrapped intent, which must point at
        // the audio collection of the media store.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(inMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music)));
        TextView countDown = editor.findViewById(R.id.tvCountDown);
        // Right after the track is chosen the view shows "Starts in"; one second later the count
        // has begun at 3.
        assertEquals("Starts in", countDown.getText().toString());
        idle(1000);
        assertEquals("3", countDown.getText().toString());
        // The Save icon appears only once the merge is finished, so the test waits for it.
        waitFor(() -> shown(editor, R.id.ivSave));
        // The editor now plays the merged file, so its path is the one returned.
        return shadowOf((VideoView) editor.findViewById(R.id.videoView)).getVideoPath();
    }

    @Test
    public void addsTheChosenMusicToAPickedVideo() throws Exception {
        grantAll();
        HomeActivity home = tapOnHome(R.id.llAddMusic);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AddMusicActivity editor = open(pickVideo(home, makeVideo()));

        String merged = addMusic(editor, makeAudio("music.m4a"));

        // The merged file lies in the gallery folder, and its name starts with the gallery name
        // and an underscore.
        assertTrue(merged.startsWith(GetFolderPath.getFolderPath(editor) + Constants.GALLERY_NAME + "_"));
        // One aac audio stream and one mpeg4 video stream: the tone was encoded as aac next to the
        // video.
        assertEquals("aac,audio mpeg4,video", ffprobe(merged, "stream=codec_name,codec_type"));
        // About 1.5 s, within 0.1 s: the 3 s tone is cut to the video's length.
        assertEquals(1.5, Double.parseDouble(ffprobe(merged, "format=duration")), 0.1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // The progress dialog ended at its maximum and was dismissed.
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(shown(editor, R.id.ivDelete) && shown(editor, R.id.rlShare));
        assertFalse(shown(editor, R.id.rlSelectMusic));
    }

    @Test
    public void firstTimeTheWalkthroughPointsAtSelectMusicAndOpensTheAudioPicker() throws Exception {
        AddMusicActivity editor = open(new Intent().putExtra("path", makeVideo()));
        // Walkthroughs are not skipped here, so the first one appears, and tapping its target
        // opens the audio picker.
        tapWalkthrough(editor, editor.findViewById(R.id.rlSelectMusic));

        assertTrue(PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_ADD_MUSIC_DONE, false));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void theResultCanBeSharedDeletedAndSaved() throws Exception {
        skipWalkthroughs();
        AddMusicActivity editor = open(new Intent().putExtra("path", makeVideo()));
        String music = makeAudio("music.m4a");
        String merged = addMusic(editor, music);

        click(editor, R.id.rlShare);
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The shared stream is a uri whose bytes must equal those of the merged file.
        try (InputStream in = editor.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(Paths.get(merged)), in.readAllBytes());
        }

        click(editor, R.id.ivDelete);
        // Delete removes the merged file and returns the editor to choosing music.
        assertFalse(new File(merged).exists());
        assertTrue(shown(editor, R.id.rlSelectMusic));
        assertFalse(shown(editor, R.id.ivSave));

        merged = addMusic(editor, music);
        // When the converted file can't be deleted, a second Delete must not reach the source video.
        String source = editor.getIntent().getStringExtra("path");
        // The merged file is removed first, so the editor's Delete cannot remove it.
        new File(merged).delete();
        click(editor, R.id.ivDelete);
        click(editor, R.id.ivDelete);
        // After two Delete taps the source video must still exist.
        assertTrue(new File(source).exists());
        click(editor, R.id.ivSave);
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save dialog's message is save_text formatted with the merged file's path.
        assertEquals(editor.getString(R.string.save_text, merged),
                ((TextView) saved.findViewById(android.R.id.message)).getText().toString());
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click and the finishing of the editor run once the looper is idled.
        idle(0);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutFfmpegBothEditorsSayTheDeviceIsNotSupportedAndClose() throws Exception {
        skipWalkthroughs();
        Intent intent = new Intent().putExtra("path", makeVideo());
        System.setProperty("ffmpeg.binary", tmp.getRoot() + "/no-ffmpeg");
        try {
            // The same intent opens both editors, one after the other.
            for (Class<? extends Activity> type : Arrays.asList(AddMusicActivity.class, VideoPlayerActivity.class)) {
                Activity editor = Robolectric.buildActivity(type, intent).setup().get();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(editor.getString(R.string.device_not_supported_message),
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                assertTrue(editor.isFinishing());
            }
        } finally {
            // Cleared in finally, so the property is gone even when an assertion above fails.
            System.clearProperty("ffmpeg.binary");
        }
    }
}

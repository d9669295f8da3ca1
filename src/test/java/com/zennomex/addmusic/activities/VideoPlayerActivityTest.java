/*
 * Robolectric tests of the voice-over screen: a countdown, recording with the video muted, a merge
 * of voice and video, then share, delete and back. The Microphone shadow replaces MediaRecorder.
 * When stopped, it copies a prepared audio file to the recorder's output path, so the merge gets
 * real audio. Its static fields let a test choose that file or make preparing fail. They outlive a
 * single test, so a test that sets one must reset it.
 */
package com.zennomex.addmusic.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennomex.addmusic.AppRun;
import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Makes Microphone the MediaRecorder shadow for every test in this class.
 */
@Config(shadows = VideoPlayerActivityTest.Microphone.class)
public class VideoPlayerActivityTest extends AppRun {

    /**
     * The microphone: once the recorder stops, its file holds what the microphone heard. A busy one
     * can't be prepared, and like Android's recorder, one that never started can't stop.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Path of the audio that stop copies to the output; it must be set before recording stops,
         * as Paths.get throws on null.
         */
        static String heard;
        /**
         * While true, prepare throws, so recording cannot begin.
         */
        static boolean busy;

        @Implementation
        @Override
        protected void prepare() {
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            // Otherwise Robolectric's own recorder shadow does the work.
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("not recording");
            }
            super.stop();
            try {
                // Files.copy without REPLACE_EXISTING throws if the output already exists; that
                // IOException is rethrown unchecked, since stop declares none.
                Files.copy(Paths.get(heard), Paths.get(getOutputPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    public void recordsAVoiceOverANewlyRecordedVideo() throws Exception {
        grantAll();
        HomeActivity home = tapOnHome(R.id.llRecordAudio);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent next = pickVideo(home, makeVideo());
        VideoPlayerActivity editor = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        VideoView videoView = editor.findViewById(R.id.videoView);
        // The player behind the video view, whose volume is read once recording starts.
        MediaPlayer player = play(videoView);
        Microphone.heard = makeAudio("voice.m4a");

        click(editor, R.id.rlRecord);
        assertEquals("Starts in", ((TextView) editor.findViewById(R.id.tvCountDown)).getText().toString());
        // A disabled record button marks the take as under way; the left volume of 0 then shows
        // the video is muted while the voice is recorded.
        waitFor(() -> !editor.findViewById(R.id.rlRecord).isEnabled());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        // Save appears only once the merge has finished.
        waitFor(() -> shown(editor, R.id.ivSave));

        String merged = shadowOf(videoView).getVideoPath();
        // The merged file must hold an AAC audio stream and an MPEG-4 video stream, in that order.
        assertEquals("aac,audio mpeg4,video", ffprobe(merged, "stream=codec_name,codec_type"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog must end full.
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(shown(editor, R.id.ivDelete) && shown(editor, R.id.rlShare));
        assertFalse(shown(editor, R.id.rlRecord));

        click(editor, R.id.rlShare);
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must give exactly the merged file's bytes.
        try (InputStream in = editor.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(Paths.get(merged)), in.readAllBytes());
        }
        // When the merged file can't be deleted, a second Delete must not reach the source video.
        new File(merged).delete();
        click(editor, R.id.ivDelete);
        click(editor, R.id.ivDelete);
        assertTrue(new File(next.getStringExtra("path")).exists());
    }

    @Test
    public void aBusyMicrophoneEndsTheTakeWithoutAMerge() throws Exception {
        skipWalkthroughs();
        VideoPlayerActivity editor = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("path", makeVideo())).setup().get();
        play((VideoView) editor.findViewById(R.id.videoView));
        // A busy microphone makes prepare throw; the take must end with the "Path can't be null"
        // toast and no Save.
        Microphone.busy = true;
        try {
            click(editor, R.id.rlRecord);
            waitFor(() -> "Path can't be null".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Reset in finally so later tests get a working microphone even when waitFor fails.
            Microphone.busy = false;
        }
        assertFalse(shown(editor, R.id.ivSave));
    }

    @Test
    public void firstTimeTheWalkthroughPointsAtRecordAndStartsIt() throws Exception {
        VideoPlayerActivity editor = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("path", makeVideo())).setup().get();
        // Tapping the record target ends this walkthrough and starts the countdown at once.
        tapWalkthrough(editor, editor.findViewById(R.id.rlRecord));

        assertTrue(PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_RECORD_AUDIO_DONE, false));
        assertEquals("Starts in", ((TextView) editor.findViewById(R.id.tvCountDown)).getText().toString());
    }

    @Test
    public void sharingWithoutAResultSaysSoAndBackCloses() throws Exception {
        skipWalkthroughs();
        VideoPlayerActivity editor = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("path", makeVideo())).setup().get();

        click(editor, R.id.rlShare);
        // This toast ends with a period, unlike the one after a busy microphone, and each is
        // matched exactly.
        assertEquals("Path can't be null.", ShadowToast.getTextOfLatestToast());
        click(editor, R.id.ivBack);
        assertTrue(editor.isFinishing());
    }
}

/*
 * Base for the app's Robolectric tests, holding the steps they share: starting home from the
 * manifest's launch intent, presetting walkthrough flags and permissions, answering permission
 * requests, and tapping and inspecting views. Test media are real files that ffmpeg writes into
 * the per-test temporary folder and ffprobe reads back. The video picker, the media store and the
 * VideoView's player are played here. The media store is MediaStoreStandIn, a content provider
 * whose static path map is shared by every call of inMediaStore. waitFor steps the main looper
 * while real time passes, so work done outside the main thread can post its results.
 */
package com.zennomex.addmusic;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.zennomex.addmusic.Utils.ads.AdsHelper;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.activities.HomeActivity;

import net.alhazmy13.mediapicker.Video.VideoActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android starts it, and plays what this machine lacks: the
 * camera, the gallery and media store, and the device's video player. Media are made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards; within one test
     * each file name can be made only once, since newFile fails on a name that already exists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The app keeps its helpers in static fields, which outlive one run of the app here.
     */
    @After
    public void endApp() {
        // The field names are plain strings, so renaming either field in the app breaks this reset
        // only at run time.
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AdsHelper.class, "adsHelper", null);
        // The walkthrough flag is a public static, so it is reset directly rather than by
        // reflection.
        ApplicationController.isWalkthroughShowing = false;
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task due by then;
     * idle(0) runs only the tasks that are already due.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the manifest's LAUNCHER activity and lets the delayed start-up run.
     */
    protected static HomeActivity startHome() throws Exception {
        // The launch intent is the one Android builds from the manifest's MAIN/LAUNCHER entry, so
        // the activity gets the same action and categories as when a user starts the app.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start, resume and becoming visible, in that
        // order.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        idle(1000);
        return home;
    }

    /**
     * Home after its first run, with one of its buttons tapped.
     */
    protected static HomeActivity tapOnHome(int button) throws Exception {
        skipWalkthroughs();
        HomeActivity home = startHome();
        // click asserts that performClick returned true, which it does only when the view has a
        // click listener.
        click(home, button);
        return home;
    }

    protected static void skipWalkthroughs() {
        // Marks all three walkthroughs as done in the app's preferences, through the same
        // PreferencesHelper instance that endApp clears after the test.
        for (String key : new String[]{PreferencesHelper.PREF_IS_WALKTHROUGH_DONE,
                PreferencesHelper.PREF_IS_WALKTHROUGH_ADD_MUSIC_DONE, PreferencesHelper.PREF_IS_WALKTHROUGH_RECORD_AUDIO_DONE}) {
            PreferencesHelper.getInstance().setBoolean(key, true);
        }
    }

    protected static void grantAll() {
        // Grants the four permissions that PermissionEnum lists to the application, so the app's
        // permission checks find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the activity's last permission request as Android's permission screen does.
     */
    protected static void answerPermissions(Activity activity, int... results) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Builds the result intent that Android's permission screen returns: the requested names,
        // plus one result per name in the same order, so results needs one entry for each
        // requested permission.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The "@android:requestPermissions:" tag sends the result through Activity's own
        // permission handling, which calls onRequestPermissionsResult with the original request
        // code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /**
     * Checks only the view's own visibility, so a view marked VISIBLE inside a hidden parent still
     * counts as shown.
     */
    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the messages logged under the tag, in the order they were logged.
     */
    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static String ffmpeg(String... args) throws Exception {
        // -y lets ffmpeg overwrite the output file, which tmp.newFile has already created empty;
        // -v error keeps ffmpeg's own output to errors only.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        // inheritIO puts ffmpeg's errors into the test output, and any exit code other than 0
        // fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        // ffmpeg takes the output file as its last argument, so that path is returned.
        return args[args.length - 1];
    }

    protected static String ffprobe(String path, String entries) throws Exception {
        // csv=p=0 prints bare comma-separated values without section names, one line per stream or
        // format; e.g. stream=codec_name,codec_type gives lines such as "aac,audio".
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", path).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are joined with single spaces, so a file with two streams gives "aac,audio
                // mpeg4,video".
                out.append(line.trim()).append(' ');
            }
        }
        // The output is read to its end before waiting, so the process cannot block on a full
        // output pipe.
        process.waitFor();
        return out.toString().trim();
    }

    /**
     * A 1.5 s test picture without sound, as MPEG-4 video.
     */
    protected String makeVideo() throws Exception {
        // lavfi's testsrc generates the picture: 1.5 s at 10 frames per second gives 15 frames of
        // 64x48, encoded as mpeg4, and with no audio stream, since only a video source is given.
        return ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1.5:size=64x48:rate=10", "-c:v", "mpeg4",
                tmp.newFile("video.mp4").getPath());
    }

    /**
     * A 3 s tone, longer than the video.
     */
    protected String makeAudio(String name) throws Exception {
        // The output format and audio codec follow from the extension of the name the caller
        // passes, e.g. .m4a.
        return ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=3", tmp.newFile(name).getPath());
    }

    /**
     * The media store: a query for the returned uri answers the file's path.
     */
    protected static Uri inMediaStore(Uri collection, String path) {
        // Each call registers a new provider, but paths is static, so entries from earlier calls
        // can still be queried through it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn());
        // All collections share one counter: a video registered first gets .../video/media/1, and
        // an audio file registered next gets .../audio/media/2.
        Uri uri = Uri.withAppendedPath(collection, String.valueOf(MediaStoreStandIn.paths.size() + 1));
        MediaStoreStandIn.paths.put(uri, path);
        return uri;
    }

    /**
     * The video picker that home started: the camera records the video into the file it was given,
     * or the gallery hands it out of the media store. Returns what home starts next.
     */
    protected Intent pickVideo(HomeActivity home, String video) throws Exception {
        // pick is kept so that the picker's result can be returned to home under the same request.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        VideoActivity picker = Robolectric.buildActivity(VideoActivity.class, pick).setup().get();
        Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // The camera is told where to write through EXTRA_OUTPUT, so the video is copied there and
        // the answer carries no data; the gallery answers with a media store uri instead.
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(ask.getAction())) {
            Uri output = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(new File(video).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            answer.setData(inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video));
        }
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, answer);
        // The picker has to finish itself once it has the camera's or gallery's answer.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to home, as Android does when an activity
        // started for result finishes.
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The device's player: prepares the video the view was given, with its real length.
     */
    protected static MediaPlayer play(VideoView view) throws Exception {
        String path = shadowOf(view).getVideoPath();
        // ffprobe prints the duration in seconds, e.g. "1.500000" for makeVideo's output, which
        // gives 1500 ms.
        int millis = (int) (Double.parseDouble(ffprobe(path, "format=duration")) * 1000);
        // ShadowMediaPlayer needs media info for a data source before it can be prepared; the
        // second argument is the preparation delay, here none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.start();
        // The VideoView's shadow does not prepare a player on its own, so its prepared listener is
        // called directly with the started player.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /**
     * Lets the app's clock run and its main thread take ffmpeg's reports until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 600 rounds of 50 ms of real sleep and 50 ms of looper time, about 30 seconds,
        // before the final check fails the test.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Taps the walkthrough's target view, or with none a corner outside it, which cancels the
     * walkthrough.
     */
    protected static void tapWalkthrough(Activity activity, View target) {
        // Two seconds of looper time to let the walkthrough view appear before it is searched for.
        idle(2000);
        TapTargetView view = find(activity.getWindow().getDecorView(), TapTargetView.class);
        int[] at = new int[2];
        int[] origin = new int[2];
        // Touch positions are relative to the TapTargetView, so both views' screen positions are
        // taken and subtracted; e.g. a 40x20 target at (100, 200) with the view at (0, 50) gives
        // (120, 160).
        view.getLocationOnScreen(origin);
        // (1, 1) is the view's top-left corner, used when no target is given.
        float x = 1, y = 1;
        if (target != null) {
            target.getLocationOnScreen(at);
            x = at[0] - origin[0] + target.getWidth() / 2f;
            y = at[1] - origin[1] + target.getHeight() / 2f;
        }
        // The down event gives the view the tap's position, and performClick completes it, as a
        // real tap sends both.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.performClick();
    }

    /**
     * Depth-first, children in index order, the given view included; returns the first match, or
     * null when there is none.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers queries only; the other operations do nothing and return null or 0.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        static final Map<Uri, String> paths = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's columns and gets one row holding only the path, so the
            // projection must name exactly one column; a uri never registered gives a row holding
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{paths.get(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

package com.zennomex.addmusic.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.zennomex.addmusic.AppRun;
import com.zennomex.addmusic.ApplicationController;
import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.ads.AdsHelper;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.Utils.storage.GetFolderPath;
import com.zennomex.addmusic.Utils.ui.FontUtils;
import com.zennomex.addmusic.constants.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppRun {
    /**
     * The eight home buttons; at start each must be shown and carry a non-empty label.
     */
    private static final int[] BUTTONS = {R.id.llAddMusic, R.id.llRecordAudio, R.id.btn_record_video,
            R.id.btn_my_creations, R.id.btn_share, R.id.btn_feedback, R.id.btn_rate, R.id.btn_more_apps};
    /**
     * Walkthrough targets in the order they are tapped; the walkthrough must be over after the
     * eighth tap, so this order must match the one the screen uses.
     */
    private static final int[] WALKTHROUGH = {R.id.iv_mic, R.id.iv_music, R.id.iv_record_video,
            R.id.iv_my_creations, R.id.iv_feedback, R.id.iv_share, R.id.iv_rate_app, R.id.iv_more_apps};
    /**
     * assertArrayEquals compares order as well as content, so Add Music must request exactly these
     * four permissions in this order; the four-entry result arrays below match this length.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void startSetsUpTheAppAndShowsTheHomeScreenWithItsAds() throws Exception {
        HomeActivity home = startHome();

        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);
        assertFalse(logged("Fabric").isEmpty());
        assertNotNull(FontUtils.fontAlbas);
        assertNotNull(FontUtils.fonthirukoLight);
        assertNotNull(PreferencesHelper.getInstance());
        assertNotNull(AdsHelper.getInstance());
        for (int button : BUTTONS) {
            assertTrue(shown(home, button));
            // A non-empty label shows that each button's text was loaded, not just that the button
            // exists.
            assertTrue(find(home.findViewById(button), TextView.class).getText().length() > 0);
        }
        assertTrue(shown(home, R.id.adView));
        assertTrue(logged("Ads").contains("banner requested"));
        assertTrue(logged("Ads").contains("interstitial test-interstitial-ad-unit shown"));
    }

    @Test
    public void walkthroughVisitsTheEightButtonsOnFirstRunOnly() throws Exception {
        HomeActivity home = startHome();
        assertTrue(ApplicationController.isWalkthroughShowing);
        for (int target : WALKTHROUGH) {
            // Each tap must move the walkthrough on to the next target; only after the last one
            // may the flag clear and the preference be saved.
            tapWalkthrough(home, home.findViewById(target));
        }

        assertFalse(ApplicationController.isWalkthroughShowing);
        assertTrue(PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_DONE, false));
        // A second start with the preference saved; two idle seconds leave time for any delayed
        // walkthrough, so finding no TapTargetView means it was not shown again.
        home = startHome();
        idle(2000);
        assertNull(find(home.getWindow().getDecorView(), TapTargetView.class));
    }

    @Test
    public void cancellingTheWalkthroughAlsoEndsIt() throws Exception {
        // Cancelling at the first target must still save the preference, which the previous test
        // shows keeps the walkthrough from returning.
        tapWalkthrough(startHome(), null);

        assertTrue(PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_DONE, false));
    }

    @Test
    public void addMusicAsksForItsPermissionsAndOnceGrantedOffersTheVideoChooser() throws Exception {
        HomeActivity home = tapOnHome(R.id.llAddMusic);
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(ALL, request.requestedPermissions);

        grantAll();
        // A new int array holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this reports
        // all four permissions granted.
        answerPermissions(home, new int[4]);

        // The chooser must list its three items in this order: take, choose, cancel.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Take Video", chooser.getListView().getItemAtPosition(0));
        assertEquals("Choose Video", chooser.getListView().getItemAtPosition(1));
        assertEquals("Cancel", chooser.getListView().getItemAtPosition(2));
    }

    @Test
    public void aDenialAsksAgainAndADenialForEverOpensTheAppSettings() throws Exception {
        HomeActivity home = tapOnHome(R.id.llRecordAudio);
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // With a rationale to show, a denial counts as one that may be asked again, not a
        // permanent one.
        for (String permission : ALL) {
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        answerPermissions(home, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted before the request is read.
        idle(0);
        PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertNotSame(request, again);
        assertArrayEquals(ALL, again.requestedPermissions);

        // One permission that is denied with no rationale marks a denial for ever; that alone must
        // turn the dialog's positive button into a link to the app settings.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Clears the queue so the next started activity read is the settings screen.
        shadowOf(home).clearNextStartedActivities();
        answerPermissions(home, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zennomex.addmusic", settings.getDataString());
        // The same request object as before shows that no new permission request was made this
        // time.
        assertSame(again, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void recordVideoAsksForTheCameraThenRecordsANewVideoForTheMusicEditor() throws Exception {
        HomeActivity home = tapOnHome(R.id.btn_record_video);
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Only membership is checked here; Record Video asks for three permissions, as the
        // three-entry result arrays show.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(home).grantPermissions(Manifest.permission.CAMERA);
        // Two denied and the third 0, i.e. granted: with only the camera granted, tapping again
        // must start a fresh request.
        answerPermissions(home, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, 0);
        click(home, R.id.btn_record_video);
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());

        grantAll();
        answerPermissions(home, new int[3]);
        Intent editor = pickVideo(home, makeVideo());

        assertEquals(AddMusicActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the recorded video's path, which must be an .mp4 that holds data.
        assertTrue(editor.getStringExtra("path").endsWith(".mp4"));
        assertTrue(new File(editor.getStringExtra("path")).length() > 0);
    }

    @Test
    public void myCreationsListsTheGalleryAndOpensOneForSharingOnly() throws Exception {
        // A file named with the gallery prefix and a timestamp, placed in the app's output folder,
        // stands for one saved creation.
        File creation = new File(GetFolderPath.getFolderPath(RuntimeEnvironment.getApplication())
                + Constants.GALLERY_NAME + "_20260101-120000.mp4");
        // "-c copy" copies the streams into the gallery file without re-encoding.
        ffmpeg("-i", makeVideo(), "-c", "copy", creation.getPath());
        HomeActivity home = tapOnHome(R.id.btn_my_creations);
        MyCreationsActivity list = Robolectric.buildActivity(MyCreationsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        android.widget.ListView videos = list.findViewById(R.id.lvCreations);
        // Exactly one entry, named after the file, must be listed.
        assertEquals(1, videos.getCount());
        assertEquals(creation.getName(), videos.getItemAtPosition(0));

        videos.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(creation.getPath(), open.getStringExtra("path"));
        // The "my_creations" context makes the editor open for sharing only: Share shown, while
        // Select Music, Delete and Save stay hidden.
        assertEquals("my_creations", open.getStringExtra("context"));
        AddMusicActivity editor = Robolectric.buildActivity(AddMusicActivity.class, open).setup().get();
        assertTrue(shown(editor, R.id.rlShare));
        assertFalse(shown(editor, R.id.rlSelectMusic) || shown(editor, R.id.ivDelete) || shown(editor, R.id.ivSave));
    }

    @Test
    public void shareSendsTheAppsStoreLink() throws Exception {
        HomeActivity home = tapOnHome(R.id.btn_share);

        // The started activity is a chooser, which holds the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share_text string, a space, then the store page link.
        assertEquals(home.getString(R.string.share_text) + " http://play.google.com/store/apps/details?id=com.zennomex.addmusic",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackMailsTheChosenTopic() throws Exception {
        HomeActivity home = tapOnHome(R.id.btn_feedback);
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        // Five topics; position 2 must give the subject "Suggestion".
        assertEquals(5, topics.getListView().getCount());
        topics.getListView().performItemClick(null, 2, 2);

        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() throws Exception {
        HomeActivity home = tapOnHome(R.id.btn_rate);
        // The first choice is the store app's market link.
        assertEquals("market://details?id=com.zennomex.addmusic", shadowOf(home).getNextStartedActivity().getDataString());

        String page = "http://play.google.com/store/apps/details?id=com.zennomex.addmusic";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves; only the web page is registered, so the market link fails and the
        // app must fall back to the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(home, R.id.btn_rate);
        assertEquals(page, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsOpensTheStoreSearch() throws Exception {
        HomeActivity home = tapOnHome(R.id.btn_more_apps);

        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString().startsWith("https://play.google.com/store/search?q="));
    }
}

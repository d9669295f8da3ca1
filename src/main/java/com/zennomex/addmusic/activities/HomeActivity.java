/*
 * Runs the app's home screen: each tile routes a tap either to a video flow (add music, add audio,
 * record video), to My Creations, or to share, rate, feedback and store-search actions. The video
 * flows first record the choice in userSelection, then check runtime permissions; when permissions
 * are missing, PermissionManager answers through result(), which resumes the same flow. The picked
 * or recorded video returns in onActivityResult, and takeUserToNextScreen reads userSelection to
 * decide which editor screen receives the path. Two delayed handlers show a banner and an
 * interstitial ad, and a first-run walkthrough highlights each tile's icon.
 */
package com.zennomex.addmusic.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zennomex.addmusic.ApplicationController;
import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.ads.AdsHelper;
import com.zennomex.addmusic.Utils.permissions.PermissionManager;
import com.zennomex.addmusic.Utils.permissions.PermissionUtils;
import com.zennomex.addmusic.Utils.permissions.enums.PermissionEnum;
import com.zennomex.addmusic.Utils.permissions.interfaces.FullCallback;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.Utils.ui.TapTargetUtils;
import com.zennomex.addmusic.models.TapTarget;

import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

public class HomeActivity extends AppCompatActivity implements FullCallback, View.OnClickListener {


    /**
     * Log tag; this class itself logs only under the "paths" tag in onActivityResult.
     */
    private static final String TAG = "HomeActivity";
    /**
     * Key passed to PermissionManager by both requestPermissions() and requestCameraPermissions(),
     * so results from either request come back through the same result() callback.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * ADD_AUDIO, ADD_MUSIC and VIDEO_CAPTURE are only markers stored in userSelection, not request
     * codes; the picker's result uses VideoPicker.VIDEO_PICKER_REQUEST_CODE instead.
     */
    private static final int ADD_AUDIO = 2;
    private static final int ADD_MUSIC = 3;
    private static final int VIDEO_CAPTURE = 4;
    private ProgressDialog progressDialog;
    /**
     * The flow the user last chose; it is 0 until a video tile is tapped. It must be set before
     * any permission check or picker launch, because result() and takeUserToNextScreen read it
     * after those asynchronous steps return.
     */
    private int userSelection;

    private LinearLayout llAddMusic, llRecordAudio, llMyCreations, llRecordVideo;

    private LinearLayout llRateApp, llMoreApps, llFeedback, llShare;
    /**
     * Handler for the interstitial ad; it is cleared in onDestroy together with adHandler.
     */
    private Handler mHandler;
    private AdView adView;

    private ImageView ivAddMusic, ivAddAudio, ivFeedback, ivMoreApps, ivRateApp, ivShare, ivRecordVideo, ivMyCreations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initGui();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback returns false, so Handler's own handleMessage still runs after the ad call;
        // because onStart runs on every return to the foreground, each visit schedules one
        // interstitial attempt.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                AdsHelper.getInstance().showInterstitial();
                return false;
            }
        });
        // The 500 ms delay lets the screen draw before the interstitial is requested.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending ad messages so neither handler fires after the activity is gone;
        // adHandler is always assigned by showAd() during onCreate, so it is set here.
        adHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initGui() {

        // This plain Handler is replaced in onStart before anything is sent to it.
        mHandler = new Handler();
        showAd();

        llFeedback = (LinearLayout) findViewById(R.id.btn_feedback);
        llFeedback.setOnClickListener(this);

        llShare = (LinearLayout) findViewById(R.id.btn_share);
        llShare.setOnClickListener(this);

        llRateApp = (LinearLayout) findViewById(R.id.btn_rate);
        llRateApp.setOnClickListener(this);

        llMoreApps = (LinearLayout) findViewById(R.id.btn_more_apps);
        llMoreApps.setOnClickListener(this);

        llRecordAudio = (LinearLayout) findViewById(R.id.llRecordAudio);
        llRecordAudio.setOnClickListener(this);

        llAddMusic = (LinearLayout) findViewById(R.id.llAddMusic);
        llAddMusic.setOnClickListener(this);

        llMyCreations = (LinearLayout) findViewById(R.id.btn_my_creations);
        llMyCreations.setOnClickListener(this);

        llRecordVideo = (LinearLayout) findViewById(R.id.btn_record_video);
        llRecordVideo.setOnClickListener(this);

        ivAddAudio = (ImageView) findViewById(R.id.iv_mic);
        ivAddMusic = (ImageView) findViewById(R.id.iv_music);
        ivFeedback = (ImageView) findViewById(R.id.iv_feedback);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivRateApp = (ImageView) findViewById(R.id.iv_rate_app);
        ivMoreApps = (ImageView) findViewById(R.id.iv_more_apps);
        ivRecordVideo = (ImageView) findViewById(R.id.iv_record_video);
        ivMyCreations = (ImageView) findViewById(R.id.iv_my_creations);

        // The walkthrough runs only while the stored flag is false (its default); it is started
        // last because it uses the icon views fetched just above.
        if (!PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_DONE, false)) {
            ApplicationController.isWalkthroughShowing = true;
            loadWalkthrough();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.llAddMusic:
                // Add-music and record-audio share the same permission check and chooser; they
                // differ only in the marker stored here, which later picks the destination screen.
                userSelection = ADD_MUSIC;
                // When permissions are missing, the flow continues in result() once the user
                // answers the system prompt, not here.
                if (checkForPermissions()) {
                    showVideoChooserDialog();
                } else {
                    requestPermissions();
                }

                break;

            case R.id.llRecordAudio:
                userSelection = ADD_AUDIO;

                if (checkForPermissions()) {
                    showVideoChooserDialog();
                } else {
                    requestPermissions();
                }

                break;

            case R.id.btn_my_creations:

                gotoMyCreationsActivity();
                break;

            case R.id.btn_record_video:

                userSelection = VIDEO_CAPTURE;

                // The camera button checks CAMERA and both storage permissions, the set that
                // requestCameraPermissions() asks for, since the picker saves the video to storage.
                if (isCameraPermissionGranted()) {
                    recordVideo();
                } else {
                    requestCameraPermissions();
                }

                break;

            case R.id.btn_share:

                share();

                break;

            case R.id.btn_feedback:

                showFeedbackDialog();

                break;

            case R.id.btn_more_apps:

                moreApps();

                break;

            case R.id.btn_rate:

                rateUs();

                break;
        }
    }

    private void showVideoChooserDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Video");
        // Not cancelable by back or outside taps, so the user has to pick one of the three items;
        // "Cancel" dismisses explicitly.
        builder.setCancelable(false);

        final String[] items = new String[]{"Take Video", "Choose Video", "Cancel"};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The index matches the items array: 0 records with the camera, 1 picks from the
                // gallery, 2 closes the dialog. Both picker modes save MP4 into the default
                // directory and report back through onActivityResult.
                switch (which) {
                    case 0:
                        new VideoPicker.Builder(HomeActivity.this).directory(VideoPicker.Directory.DEFAULT)
                                .extension(VideoPicker.Extension.MP4)
                                .enableDebuggingMode(true)
                                .mode(VideoPicker.Mode.CAMERA)
                                .build();

                        break;

                    case 1:

                        new VideoPicker.Builder(HomeActivity.this).directory(VideoPicker.Directory.DEFAULT)
                                .extension(VideoPicker.Extension.MP4)
                                .enableDebuggingMode(true)
                                .mode(VideoPicker.Mode.GALLERY)
                                .build();
                        break;
                    case 2:

                        dialog.dismiss();
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showFeedbackDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Feedback");

        // Each label doubles as the email subject.
        final String[] items = new String[]{"New application ideas", "Feature request", "Suggestion", "Errors/Problems", "General"};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The label at the tapped index becomes the subject; for example, tapping index 3
                // sends the subject "Errors/Problems".
                onFeedbackClick(items[which]);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onFeedbackClick(String details) {

        // ACTION_SENDTO with a mailto URI limits handlers to apps that send email; setPackage
        // below narrows it further to a single package.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, details);

        emailIntent.setPackage("com.google.android.gm");

        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the picker straight into camera mode, skipping the chooser dialog; it is reached only
     * from the record-video tile or from result() when VIDEO_CAPTURE was chosen.
     */
    private void recordVideo() {

        new VideoPicker.Builder(this).directory(VideoPicker.Directory.DEFAULT)
                .extension(VideoPicker.Extension.MP4)
                .enableDebuggingMode(true)
                .mode(VideoPicker.Mode.CAMERA)
                .build();
    }

    private void share() {

        // The share text is the resource string followed by a store link built from this app's
        // package name, so the link follows the installed package automatically.
        String appUrl = getResources().getString(R.string.share_text) + " http://play.google.com/store/apps/details?id="
                + getPackageName();

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, appUrl);
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, "Share Using"));
    }

    private void rateUs() {
        final String appName = getPackageName();
        try {
            // The market: scheme opens a store app when one is installed; when none handles it,
            // ActivityNotFoundException falls through to the web page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    private void moreApps() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=sample%20studio&c=apps&hl=en")));
    }

    private void gotoMyCreationsActivity() {

        startActivity(new Intent(HomeActivity.this, MyCreationsActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result is handled; cancelled or other results are ignored, and
        // nothing navigates.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            //List of selected video paths
            List<String> paths = (List<String>) data.getSerializableExtra(VideoPicker.EXTRA_VIDEO_PATH);
            // Only the first path is used, since each of the three picker launches here handles a
            // single video.
            Log.i("paths", "onActivityResult: " + paths.get(0));

            takeUserToNextScreen(paths.get(0));
        }
    }

    /**
     * Routes by the flow stored in userSelection: ADD_AUDIO opens VideoPlayerActivity, while
     * ADD_MUSIC and VIDEO_CAPTURE open AddMusicActivity, both with the path under the "path"
     * extra. Any other value, such as the initial 0, starts nothing.
     */
    public void takeUserToNextScreen(String path) {

        if (userSelection == ADD_AUDIO) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);

        } else if (userSelection == ADD_MUSIC || userSelection == VIDEO_CAPTURE) {
            Intent intent = new Intent(this, AddMusicActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }

    /**
     * Handle the permission request results. Forward results to the {@link PermissionManager}
     *
     * @param requestCode  The request code passed in
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager then calls result() because this activity was registered as the
        // FullCallback in both permission builders.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Requires all four permissions the chooser flows request, including RECORD_AUDIO, so a
     * missing one sends the user to requestPermissions().
     */
    private boolean checkForPermissions() {

        return PermissionUtils.isGranted(this, PermissionEnum.CAMERA) &&
                PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.isGranted(this, PermissionEnum.RECORD_AUDIO) &&
                PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE);
    }

    /**
     * The order the permissions are listed in does not matter to checkForPermissions(), which
     * tests each one separately.
     */
    private void requestPermissions() {
        PermissionManager.Builder()
                .key(REQUEST_PERMISSIONS)
                .permission(PermissionEnum.READ_EXTERNAL_STORAGE,
                        PermissionEnum.WRITE_EXTERNAL_STORAGE,
                        PermissionEnum.CAMERA,
                        PermissionEnum.RECORD_AUDIO)
                .callback(this)
                .ask(this);
    }

    private boolean isCameraPermissionGranted() {
        return PermissionUtils.isGranted(this, PermissionEnum.CAMERA) &&
                PermissionUtils.isGranted(this, PermissionEnum.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.isGranted(this, PermissionEnum.READ_EXTERNAL_STORAGE);
    }

    private void requestCameraPermissions() {
        PermissionManager.Builder()
                .key(REQUEST_PERMISSIONS)
                .permission(PermissionEnum.WRITE_EXTERNAL_STORAGE,
                        PermissionEnum.READ_EXTERNAL_STORAGE,
                        PermissionEnum.CAMERA)
                .callback(this)
                .ask(this);
    }

    /**
     * Invoked by PermissionManager with the permissions from the last request split by outcome.
     */
    @Override
    public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied, ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {

        // Success means every asked permission was granted; for example, 4 asked and 3 granted
        // goes to the dialog branch instead.
        if (permissionsGranted.size() == permissionsAsked.size()) {

            // The stored flow decides how to continue: camera capture goes straight to recording,
            // while the other two flows open the chooser.
            if (userSelection == VIDEO_CAPTURE) {
                recordVideo();
            } else {
                showVideoChooserDialog();
            }

        } else {
            // If even one permission is marked "never ask again", a new request cannot show the
            // system prompt, so the dialog is told to send the user to app settings instead.
            if (permissionsDeniedForever.size() > 0) {

                showDialog(true);
            } else {

                showDialog(false);
            }
        }
    }

    /**
     * On OK, re-requests permissions when a prompt can still appear, or opens this app's settings
     * page when it cannot; Cancel only closes the dialog.
     */
    private void showDialog(boolean isNeverAskAgainChecked) {

        new AlertDialog.Builder(this).setTitle("Permission needed").setMessage(R.string.permission_confirmation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The parameter is read inside the anonymous listener, so it must stay
                        // effectively final.
                        if (!isNeverAskAgainChecked) {
                            requestPermissions();
                        } else {
                            PermissionUtils.openApplicationSettings(HomeActivity.this, R.class.getPackage().getName());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    public void loadWalkthrough() {

        // The 200 ms delay gives the views time to be laid out before the sequence points at them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Targets are added in the order they are meant to be highlighted, and each one
                // anchors on the icon view fetched in initGui.
                ArrayList<TapTarget> tapTargets = new ArrayList<>();

                TapTarget recordAudio = new TapTarget(getResources().getString(R.string.mute_video_title), getResources().getString(R.string.mute_video_desc), ivAddAudio);
                tapTargets.add(recordAudio);

                TapTarget addMusic = new TapTarget(getResources().getString(R.string.trim_video_title), getResources().getString(R.string.trim_video_desc), ivAddMusic);
                tapTargets.add(addMusic);

                TapTarget recordVideo = new TapTarget(getResources().getString(R.string.record_video_title), getResources().getString(R.string.record_video_desc), ivRecordVideo);
                tapTargets.add(recordVideo);

                TapTarget myCreations = new TapTarget(getResources().getString(R.string.my_creations_title), getResources().getString(R.string.my_creations_desc), ivMyCreations);
                tapTargets.add(myCreations);

                TapTarget feedback = new TapTarget(getResources().getString(R.string.feedback_title), getResources().getString(R.string.feedback_desc), ivFeedback);
                tapTargets.add(feedback);

                TapTarget share = new TapTarget(getResources().getString(R.string.share_title), getResources().getString(R.string.share_desc), ivShare);
                tapTargets.add(share);

                TapTarget rateApp = new TapTarget(getResources().getString(R.string.rate_app_title), getResources().getString(R.string.rate_app_desc), ivRateApp);
                tapTargets.add(rateApp);

                TapTarget moreApps = new TapTarget(getResources().getString(R.string.more_app_title), getResources().getString(R.string.more_apps_desc), ivMoreApps);
                tapTargets.add(moreApps);


                TapTargetUtils tapTargetUtils = new TapTargetUtils();

                // Hands the whole ordered list to TapTargetUtils, which runs the highlights as one
                // sequence on this activity.
                tapTargetUtils.startTapTargetSequence(HomeActivity.this, tapTargets);
            }
        }, 200);
    }

    /**
     * Created in showAd() during onCreate and cleared in onDestroy.
     */
    private Handler adHandler;

    private void showAd() {

        adView = (AdView) findViewById(R.id.adView);

        // As with the interstitial handler, returning false also lets Handler's own handleMessage
        // run.
        adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                AdsHelper.getInstance().showBanner(adView);
                return false;
            }
        });

        // The banner is requested one second after setup, after the 500 ms interstitial attempt
        // that onStart schedules.
        adHandler.sendEmptyMessageDelayed(0, 1000);
    }
}

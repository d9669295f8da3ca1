/*
 * Shows a chosen video in a looping VideoView and replaces its soundtrack with a picked audio file
 * by running an ffmpeg command. onResume takes the video path from the launching Intent and plays
 * it. Tapping the music button opens an audio picker; onActivityResult stores the audio path and,
 * one second later, starts a countdown whose end calls convert. convert builds the ffmpeg
 * arguments and output path, and the ffmpeg callbacks drive a progress dialog. On success they
 * store destinationVideoPath, switch the buttons and play the new file, and delete, save and share
 * then act on whichever path is current.
 */
package com.zennomex.addmusic.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.zennomex.addmusic.R;
import com.zennomex.addmusic.Utils.ads.AdsHelper;
import com.zennomex.addmusic.Utils.pref.PreferencesHelper;
import com.zennomex.addmusic.Utils.storage.GetFolderPath;
import com.zennomex.addmusic.Utils.ui.TapTargetUtils;
import com.zennomex.addmusic.constants.Constants;
import com.zennomex.addmusic.customviews.CountDownAnimation;
import com.zennomex.addmusic.models.TapTarget;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the click listener for all five buttons and as the countdown listener, so onClick and
 * onCountDownEnd are the entry points from the UI.
 */
public class AddMusicActivity extends AppCompatActivity implements View.OnClickListener,
        CountDownAnimation.CountDownListener {
    private static final String TAG = "AddMusicActivity";
    /**
     * Pattern for the timestamp suffix of each output file name, giving names with one-second
     * resolution.
     */
    private static final String DateTimeFormat = "yyyyMMdd-HHmmss";
    private ImageView back;
    private FFmpeg ffmpeg;
    private String selectedVideoPath;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * picker returned.
     */
    public static final int SELECT_VIDEO = 1;
    public static final int SELECT_AUDIO = 2;
    private String selectedAudioPath;
    /**
     * Path of the ffmpeg output, null until a conversion succeeds; when set it is preferred over
     * selectedVideoPath for playback and sharing.
     */
    private String destinationVideoPath;
    /**
     * Set by the ffmpeg success callback and read and cleared in its finish callback, which uses
     * it to decide between success and failure.
     */
    private boolean isVideoConverted = false;
    private RelativeLayout selectMusic;
    private RelativeLayout delete;
    private RelativeLayout save;
    private RelativeLayout share;
    private ProgressDialog progressDialog;
    private VideoView mVideoView;
    private ProgressBar mVideoProgressBar;
    private TextView tvCountDown;
    /**
     * Playback position and total length in milliseconds; duration comes from onPrepared and is
     * the divisor for the progress bar percentage.
     */
    private int current=0,duration=0;
    private long miliSeconds;
    /**
     * Holds the "context" Intent extra; the value "my_creations" leaves share as the only visible
     * action.
     */
    private String context;
    /**
     * Number the countdown starts from before conversion begins.
     */
    private final int START_COUNT=3;
    private ProgressBar mCircularProgressBar;
    private int progress = 0;
    /**
     * Posts the delayed countdown start from onActivityResult; onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music);
        initViews();
        initVideoViewListeners();
        // Binary loading starts at creation so ffmpeg can be ready before the user picks audio.
        loadFFMpegBinary(this);
        initCountDownAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the audio picker replays the current video from
        // the start.
        if(getIntent() != null) {
            String path = getIntent().getExtras().getString("path");
            context = getIntent().getExtras().getString("context");

            if (path != null) {
                resetProgress();
                selectedVideoPath = path;
                // After a successful conversion the output is replayed instead of the source.
                if (destinationVideoPath != null) {
                    playVideo(this, destinationVideoPath, mVideoView);
                } else {
                    playVideo(this, path, mVideoView);
                }
                if(context!=null && context.equals("my_creations")){
                    resetButtons(true);
                }else {
                    // The walkthrough is shown on each resume until this preference flag is true.
                    if(!PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_ADD_MUSIC_DONE,false)) {
                        loadWalkthrough();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        cancelCountDownAnimation();
        // Drops the pending countdown start so it cannot fire after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        tvCountDown=(TextView)findViewById(R.id.tvCountDown);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.tpoProgressBar);
        mCircularProgressBar=(ProgressBar)findViewById(R.id.progressBar);
        resetProgress();
        mVideoView = (VideoView) findViewById(R.id.videoView);
        selectMusic = (RelativeLayout) findViewById(R.id.rlSelectMusic);
        selectMusic.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.ivBack);
        back.setOnClickListener(this);
        share = (RelativeLayout) findViewById(R.id.rlShare);
        share.setOnClickListener(this);
        delete = (RelativeLayout) findViewById(R.id.ivDelete);
        delete.setOnClickListener(this);
        save = (RelativeLayout) findViewById(R.id.ivSave);
        save.setOnClickListener(this);
    }

    /**
     * Max is the video duration in milliseconds, so the ffmpeg elapsed time parsed in onProgress
     * maps straight onto it; not cancelable, so it stays up until the ffmpeg finish callback
     * dismisses it.
     */
    private void initProgressDialog(int duration) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(duration);
        progressDialog.setMessage("Adding Music");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
    }

    /**
     * Calling start before the video is prepared makes VideoView begin playback once preparation
     * ends; the final setMediaController(null) leaves the view without on-screen controls.
     */
    public void playVideo(Context context, String path, VideoView mVideoView) {
        mVideoView.setVideoPath(path);
        MediaController mediaController = new MediaController(context);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setMediaController(null);
    }

    /**
     * Captured in onPrepared; startTimer with isMusicEnabled true mutes it, so it must only run
     * after the first prepare.
     */
    private MediaPlayer mMediaPlayer;

    private void initVideoViewListeners() {

        // Loops playback: at the end the bar is reset, a new timer covers another full duration
        // and the video starts again.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                current = duration;
                resetProgress();
                startTimer(duration,false);
                mVideoView.start();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Each prepare, including for a converted file, refreshes duration, restarts the
                // bar timer and recreates the progress dialog with the new length.
                duration = mediaPlayer.getDuration();
                mMediaPlayer=mediaPlayer;
                mVideoView.start();
                startTimer(duration,false);
                initProgressDialog(duration);
            }
        });
    }

    /**
     * The bar holds a percentage from 0 to 100.
     */
    private void resetProgress() {
        mVideoProgressBar.setProgress(0);
        mVideoProgressBar.setMax(100);
    }

    private void loadFFMpegBinary(Context context) {
        try {
            ffmpeg = FFmpeg.getInstance(context);
            // Both failure paths end in a dialog whose OK finishes the activity, so the screen is
            // not left open without ffmpeg.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlSelectMusic) {
            selectAudio();

        } else if (v.getId() == R.id.ivDelete) {
            // Deletes the converted output; on success the buttons return to the select-music
            // state and an interstitial ad is shown.
            if (destinationVideoPath != null && deleteFile(destinationVideoPath)) {
                resetButtons(false);
                AdsHelper.getInstance().showInterstitial();
            }
        } else if (v.getId() == R.id.ivSave) {
            showSaveVideoDialog(destinationVideoPath);

        } else if (v.getId() == R.id.rlShare) {
            // Before any conversion the source video is shared.
            if (destinationVideoPath == null) {
                shareVideo(selectedVideoPath);
            } else {
                shareVideo(destinationVideoPath);
            }

        } else if (v.getId() == R.id.ivBack) {
            finish();
        }
    }


    @Override
    public boolean deleteFile(String path) {
        File fdelete = new File(path);
        boolean isDeleted = fdelete.delete();
        if (isDeleted)
            destinationVideoPath = selectedVideoPath;
        return isDeleted;
    }

    /**
     * The file was already written by ffmpeg when this runs; the dialog only reports the path
     * through the save_text format string. OK shows an ad, resets the buttons and closes the
     * activity.
     */
    private void showSaveVideoDialog(String path) {
        String message = String.format(getString(R.string.save_text), path);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Video Saved");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AdsHelper.getInstance().showInterstitial();
                        resetButtons(false);
                        finish();
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Its result arrives in onActivityResult under SELECT_VIDEO and replaces selectedVideoPath.
     */
    private void selectVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), SELECT_VIDEO);
    }

    /**
     * Its result arrives under SELECT_AUDIO and triggers the countdown that leads to convert.
     */
    public void selectAudio() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Audio"), SELECT_AUDIO);
    }


    private void convert() {

        // Output name is GALLERY_NAME, an underscore, a local-time stamp in DateTimeFormat and
        // ".mp4", placed in the folder returned by GetFolderPath.
        String suffix = new SimpleDateFormat(DateTimeFormat, Locale.US).format(new Date());
        String outputFileName= Constants.GALLERY_NAME + "_" + suffix+ ".mp4";
        String destinationPath= GetFolderPath.getFolderPath(this) + outputFileName;
        String[] command = makeCommand(
                selectedVideoPath,
                selectedAudioPath,
                destinationPath);

        executeCommand(command,destinationPath);
    }

    /**
     * true shows the result state after a conversion or for saved creations; false returns to the
     * state for picking music.
     */
    private void resetButtons(boolean status) {
        if (status) {
            // Items opened from "my_creations" can only be shared.
            if(context!=null && context.equals("my_creations")){
                share.setVisibility(View.VISIBLE);
                selectMusic.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
            }else {
                delete.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                selectMusic.setVisibility(View.GONE);
            }
        } else {
            delete.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            selectMusic.setVisibility(View.VISIBLE);
            // Re-enables the button that startTimer disables when isMusicEnabled is true.
            selectMusic.setEnabled(true);
        }
    }


    /**
     * Builds the argument list without the ffmpeg name. -map 1:a takes the audio of the second
     * input and -map 0:v the video of the first, so the video's own sound is dropped; -vcodec copy
     * keeps the video stream without re-encoding; -shortest ends at the shorter stream, so a 30 s
     * video with a 3 min song gives 30 s.
     */
    private String[] makeCommand(String vid, String aud, String dest) {
        String[] command = new String[12];
        if (vid != null && aud != null && dest != null) {
            command[0] = "-i";
            command[1] = vid;
            command[2] = "-i";
            command[3] = aud;
            command[4] = "-map";
            command[5] = "1:a";
            command[6] = "-map";
            command[7] = "0:v";
            command[8] = "-vcodec";
            command[9] = "copy";
            command[10] = "-shortest";
            command[11] = dest;
            Log.i(TAG, "makeCommand: " + command.toString());
        }
        return command;
    }

    private void executeCommand(String[] command, final String destinationPath) {
        if (command.length != 0) {
            execFFmpegBinary(command,destinationPath);
        }
    }

    private void execFFmpegBinary(final String[] command, final String destinationPath) {
        try {
            // onFinish reads the flag that onSuccess sets, so the outcome shown depends on
            // onSuccess having run before onFinish.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // Failure only logs; the flag stays false, so onFinish shows the failure
                    // toast.
                    Log.d(TAG, "onFailure: " + s);
                }

                @Override
                public void onSuccess(String s) {
                    isVideoConverted = true;
                    Log.d(TAG, "onSuccess: " + s);
                }

                @Override
                public void onProgress(String s) {
                    Log.i(TAG, "onProgress: "+s+"\n");
                    // Only ffmpeg's status lines hold both markers; other output lines are
                    // skipped.
                    int timeIndex=s.indexOf("time=");
                    int bitrateIndex=s.indexOf(" bitrate");
                    if(timeIndex!=-1 && bitrateIndex!=-1){
                        // The text between "time=" and " bitrate" is ffmpeg's elapsed output time
                        // as HH:mm:ss.hundredths. Appending a 0, prefixing the epoch date and parsing
                        // in UTC turns it into milliseconds since midnight. For example, "00:01:05.25"
                        // gives 65250, the same unit as the video duration used as the dialog's maximum.
                        String time = s.substring(timeIndex+5,bitrateIndex);
                        if(time!=""){
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = sdf.parse("1970-01-01 " + time + "0");
                                progressDialog.setProgress((int)date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    // The dialog exists only once a video has been prepared.
                    if (progressDialog != null)
                        progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (isVideoConverted) {
                        // Cleared so the next conversion starts from false.
                        isVideoConverted = false;
                        // Only a converted file replaces the source in onResume, delete, save and
                        // share.
                        destinationVideoPath = destinationPath;
                        resetButtons(true);
                        playVideo(AddMusicActivity.this, destinationPath, mVideoView);
                    } else {
                        showMessage("Operation failed, please try again", Toast.LENGTH_LONG);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed without OK, and OK ends the activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddMusicActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    private void showMessage(String msg, int length) {
        Toast.makeText(this, msg, length).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_VIDEO) {
                selectedVideoPath = getPath(data.getData());
                if (selectedVideoPath != null) {
                    Log.e(TAG, "selected video path: " + selectedVideoPath);
                }
            } else if (requestCode == SELECT_AUDIO) {
                selectedAudioPath = getPath(data.getData());
                if (selectedAudioPath != null) {
                    Log.e(TAG, "selected Audio path: " + selectedAudioPath);
                    // Shows "Starts in" at 50sp for one second before the countdown enlarges the
                    // text to 110sp and counts down from START_COUNT.
                    tvCountDown.setText("Starts in");
                    tvCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP,50.f);
                    tvCountDown.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCountDownAnimation();
                        }
                    },1000);
                }
            }
        }
    }

    /**
     * The result is a file-system path, which convert hands to ffmpeg as an input.
     */
    public String getPath(Uri uri) {
        // Audio and video share the DATA column from MediaColumns, so this projection also
        // resolves audio URIs. Returns null when the query returns no cursor or no row.
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return path;
        } else
            return null;
    }

    /**
     * The authority, the package name plus ".provider", must match a FileProvider declared for the
     * app whose paths cover the file; the read grant lets the chosen app open the content URI.
     */
    private void shareVideo(String path) {
        if (path==null || path.isEmpty()) {
            showMessage("Please convert a video to share.",Toast.LENGTH_SHORT);
            return;
        }


        Uri videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM,videoURI);
        share.setType("video/mp4");

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "Share video File"));
    }

    CountDownTimer cTimer = null;
    /**
     * Moves the bar from the VideoView position every 10 ms for time milliseconds; for example,
     * 4500 ms into a 9000 ms video gives 4500*100/9000 = 50.
     */
    void startTimer(long time, final boolean isMusicEnabled) {
        // Music mode disables the select button, restarts the video from 0 muted, and on finish
        // converts when both paths are set.
        if(isMusicEnabled) {
            selectMusic.setEnabled(false);
            mVideoView.seekTo(0);
            resetProgress();
            mMediaPlayer.setVolume(0f,0f);
        }
        cTimer = new CountDownTimer(time, 10L) {
            public void onTick(long millisUntilFinished) {
                current = mVideoView.getCurrentPosition();
                mVideoProgressBar.setProgress((current*100)/duration);
            }
            public void onFinish() {
                if(isMusicEnabled){
                    if(selectedAudioPath!=null && selectedVideoPath!=null) {
                        convert();
                    }else {
                        Toast.makeText(AddMusicActivity.this,"Path can't be null",Toast.LENGTH_SHORT).show();
                    }
                }
                // Fills the bar, since the last tick can land short of the end.
                mVideoProgressBar.setProgress(100);
            }
        };
        cTimer.start();
    }

    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }

    /**
     * Created once; startCountDownAnimation reuses it and resets the start count each time.
     */
    private void initCountDownAnimation() {
        countDownAnimation = new CountDownAnimation(tvCountDown, START_COUNT);
        countDownAnimation.setCountDownListener(this);
    }

    private void startCountDownAnimation() {
        // Each number shrinks toward the view's centre while fading out.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 0.f, 1.f, 0.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        countDownAnimation.setAnimation(set);
        tvCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP,110.f);
        countDownAnimation.setStartCount(START_COUNT);
        countDownAnimation.start();
    }

    private void cancelCountDownAnimation() {
        countDownAnimation.cancel();
    }

    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        mVideoView.start();
        convert();
    }

    private CountDownAnimation countDownAnimation;
    /**
     * Runs 200 ms later and highlights the select-music button with the add_music title and
     * description strings.
     */
    public void loadWalkthrough() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<TapTarget> tapTargets = new ArrayList<>();
                tapTargets.add(new TapTarget(getResources().getString(R.string.add_music_title), getResources().getString(R.string.add_music_desc),selectMusic));
                new TapTargetUtils().startTapTargetSequence(AddMusicActivity.this,tapTargets);
            }
        },200);
    }
    }

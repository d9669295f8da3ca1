/*
 * Lets the user record microphone audio over a video and save the result as a new MP4 whose audio
 * is that recording. The source path comes from the intent extra "path" and plays in a VideoView.
 * A record tap shows a one-second lead-in and then a countdown animation. When the countdown ends,
 * the video restarts from zero muted, a MediaRecorder starts, and a timer runs for the video's
 * duration. When the timer finishes, recording stops and FFmpeg copies the video stream with the
 * recording as its audio, and a progress dialog follows FFmpeg's reported time. A successful merge
 * becomes destinationVideoPath, which delete, save, share and onResume act on.
 */
package com.zennomex.addmusic.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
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
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the countdown listener so the end of the on-screen countdown is what starts playback
 * and the recording take.
 */
public class VideoPlayerActivity extends AppCompatActivity implements CountDownAnimation.CountDownListener {

    private static final String TAG = "VideoPlayerActivity";

    /**
     * Recordings go into this folder directly under the external storage root, created on demand
     * by getFilename.
     */
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    /**
     * Timestamp pattern for merged output names; it is formatted with Locale.US so the digits in
     * file names stay ASCII on every device locale.
     */
    private static final String DateTimeFormat = "yyyyMMdd-HHmmss";
    /**
     * Record is shown alone before a merge; delete, save and share replace it after one, as
     * switched by resetButtons.
     */
    private RelativeLayout delete, save, record, share;
    private CountDownAnimation countDownAnimation;
    private VideoView mVideoView;
    private MediaPlayer mMediaPlayer;
    private ProgressBar mVideoProgressBar, mCircularProgressBar;
    private ImageView back, mic;
    private TextView tvCountDown, tvTimer;
    /**
     * Source video from the intent, reassigned on every resume; it is the video input of each
     * merge.
     */
    private String selectedVideoPath;
    /**
     * Set by getFilename while the recorder is configured, and cleared again if the recorder fails
     * to start, so convert is skipped for a failed take.
     */
    private String selectedAudioPath;
    /**
     * Null until a merge succeeds; after a delete it points back to the source video.
     */
    private String destinationVideoPath;
    /**
     * Written by FFmpeg's onSuccess and read, then cleared, by onFinish, which is the one callback
     * that runs for both outcomes.
     */
    private boolean isVideoConverted = false;
    private ProgressDialog progressDialog;
    private int current = 0;
    /**
     * Video length in milliseconds from onPrepared; timers run for this long, and the progress
     * bars and the merge dialog scale against it.
     */
    private int duration = 0;
    /**
     * One Handler for the delayed countdown start, so onDestroy can remove a start that is still
     * pending.
     */
    private final Handler handler = new Handler();

    private final int START_COUNT = 3;
    private int progress = 0;
    private MediaRecorder recorder = null;
    /**
     * Index into the two parallel arrays below; 0 picks MPEG_4 together with ".mp4", so the
     * container and the extension always match.
     */
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP};
    private FFmpeg ffmpeg;
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };
    /**
     * Holds the most recently started timer, so cancelTimer can stop it.
     */
    CountDownTimer cTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initGui();
        initListeners();
        initCountDownAnimation();
        loadFFMpegBinary(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            String path = getIntent().getExtras().getString("path");
            if (path != null) {
                resetProgress();
                selectedVideoPath = path;
                if (destinationVideoPath != null) {
                    playVideo(this, destinationVideoPath, mVideoView);
                } else {
                    playVideo(this, path, mVideoView);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer, animation and pending countdown start are cancelled before recording stops,
        // so no callback can restart or convert after destruction.
        cancelTimer();
        cancelCountDownAnimation();
        handler.removeCallbacksAndMessages(null);
        stopRecording();
    }

    /**
     * resetProgress needs both progress bars, so it runs only after they are found. The
     * walkthrough is shown on each launch while the stored preference is still false.
     */
    private void initGui() {
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.tpoProgressBar);
        mCircularProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        resetProgress();
        mVideoView = (VideoView) findViewById(R.id.videoView);
        record = (RelativeLayout) findViewById(R.id.rlRecord);
        share = (RelativeLayout) findViewById(R.id.rlShare);
        back = (ImageView) findViewById(R.id.ivBack);
        mic = (ImageView) findViewById(R.id.ivMic);
        delete = (RelativeLayout) findViewById(R.id.ivDelete);
        save = (RelativeLayout) findViewById(R.id.ivSave);
        if (!PreferencesHelper.getInstance().getBoolean(PreferencesHelper.PREF_IS_WALKTHROUGH_RECORD_AUDIO_DONE, false))
            loadWalkthrough();

    }

    /**
     * A maximum of 100 lets the timer pass plain percentages of the playback position.
     */
    private void resetProgress() {
        mCircularProgressBar.setProgress(0);
        mCircularProgressBar.setMax(100);
        mVideoProgressBar.setProgress(0);
        mVideoProgressBar.setMax(100);
    }

    private void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Acts only when a merged file exists and was actually removed; only then do the record
        // button and an interstitial come back.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (destinationVideoPath != null && deleteFile(destinationVideoPath)) {
                    resetButtons(false);
                    AdsHelper.getInstance().showInterstitial();
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveVideoDialog(destinationVideoPath);
            }
        });

        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo(destinationVideoPath);
            }
        });
        // When playback ends, the bars reset and a fresh non-recording timer starts with the video
        // again, so the preview loops.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                current = duration;
                resetProgress();
                startTimer(duration, false);
                mVideoView.start();
            }
        });
        // The duration is known only once the player is prepared, so the preview timer and the
        // dialog maximum are set here. The MediaPlayer is kept so startTimer can mute it.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                mMediaPlayer = mp;
                mVideoView.start();
                startTimer(duration, false);
                initProgressDialog(duration);
            }
        });
    }

    /**
     * The lead-in text is shown at 50sp for one second on the shared handler; after that the
     * animated count starts at 110sp from START_COUNT.
     */
    public void onRecordClick() {
        tvCountDown.setText("Starts in");
        tvCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
        tvCountDown.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountDownAnimation();
            }
        }, 1000);
    }


    /**
     * Built again on each prepare with the current duration as maximum. It cannot be cancelled, so
     * it stays up until FFmpeg's onFinish dismisses it; onStart shows it.
     */
    private void initProgressDialog(int duration) {
        progressDialog = new ProgressDialog(VideoPlayerActivity.this);
        progressDialog.setMax(duration); // sets the maximum value of the progress bar in thousandth of seconds
        progressDialog.setMessage("Adding Audio");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);//initial value of the progress bar
    }

    /**
     * A MediaController is attached while the path is set and playback starts, then detached, so
     * no playback controls stay on the view.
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
     * The file is exposed as a content URI from the FileProvider with authority
     * "<package>.provider". The read-grant flag lets the chosen app open that URI. A null or empty
     * path only shows a toast.
     */
    private void shareVideo(String path) {
        if (path != null && !path.isEmpty()) {
            Uri videoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, videoURI);
            share.setType("video/mp4");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share video File"));
        } else {
            showMessage("Path can't be null.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * true switches to the result layout with delete, save and share shown; false returns to the
     * record layout and re-enables record, which startTimer disables during a take.
     */
    private void resetButtons(boolean isEnabled) {
        if (isEnabled) {
            delete.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            record.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            record.setVisibility(View.VISIBLE);
            record.setEnabled(true);
        }
    }

    private void initCountDownAnimation() {
        countDownAnimation = new CountDownAnimation(tvCountDown, START_COUNT);
        countDownAnimation.setCountDownListener(this);
    }

    /**
     * Each number shrinks toward its centre while fading out. AnimationSet(false) lets each child
     * keep its own interpolator. The start count is set again here so a second take also counts
     * down from START_COUNT.
     */
    private void startCountDownAnimation() {
        Animation shrink = new ScaleAnimation(
                1f, 0f,
                1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        Animation fade = new AlphaAnimation(1.00f, 0.00f);
        AnimationSet shrinkAndFadeAnimationSet = new AnimationSet(false);

        shrinkAndFadeAnimationSet.addAnimation(shrink);
        shrinkAndFadeAnimationSet.addAnimation(fade);

        countDownAnimation.setAnimation(shrinkAndFadeAnimationSet);
        tvCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 110);
        countDownAnimation.setStartCount(START_COUNT);
        countDownAnimation.start();
    }

    private void cancelCountDownAnimation() {
        countDownAnimation.cancel();
    }

    @Override
    public void onCountDownEnd(CountDownAnimation countDownAnimation) {
        mVideoView.start();
        startTimer(duration, true);
    }


    /**
     * Also stores the path in selectedAudioPath, which convert reads when the take ends. Names
     * take the form "<millis>.mp4" under the recorder folder.
     */
    private String getFilename() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);

        if (!file.exists()) {
            file.mkdirs();
        }

        selectedAudioPath = (file.getAbsolutePath() + "/"
                + System.currentTimeMillis() + file_exts[currentFormat]);

        return selectedAudioPath;
    }


    /**
     * The recorder is configured in the order MediaRecorder requires: source, format, encoder,
     * then file, before prepare and start. If either fails, the recorder is released and no
     * recording is kept, so the take ends without a merge.
     */
    private void startRecording() {
        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);
        // Narrow-band AMR audio is written inside the container chosen by currentFormat.
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getFilename());
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            selectedAudioPath = null;
        }
    }

    /**
     * The null check lets onDestroy call this when no recording is running. Nulling the field
     * makes a second call do nothing.
     */
    private void stopRecording() {
        if (null != recorder) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The output name is the gallery name, an underscore and a second-resolution timestamp, placed
     * in the folder from GetFolderPath.
     */
    private void convert(String currentVideoPath, String currentAudioPath) {
        String outputFileName = Constants.GALLERY_NAME + "_" + new SimpleDateFormat(DateTimeFormat, Locale.US).format(new Date()) + ".mp4";
        String outputFilePath = GetFolderPath.getFolderPath(this) + outputFileName;
        String[] command = makeAddMusicCommand(currentVideoPath, currentAudioPath, outputFilePath);
        executeCommand(command, outputFilePath);
    }

    /**
     * Returns a fixed twelve-slot argument array; the slots are filled only when all three paths
     * are non-null.
     */
    private String[] makeAddMusicCommand(String currentVideoPath, String currentAudioPath, String outputFilePath) {
        String[] command = new String[12];
        if (currentVideoPath != null && currentAudioPath != null && outputFilePath != null) {

            // Audio from the second input, video from the first one, video stream copied as is
            command[0] = "-i";
            command[1] = currentVideoPath;
            command[2] = "-i";
            command[3] = currentAudioPath;
            command[4] = "-map";
            command[5] = "1:a";
            command[6] = "-map";
            command[7] = "0:v";
            command[8] = "-vcodec";
            command[9] = "copy";
            // Makes the output end with the shorter of the two streams, so a recording shorter
            // than the video also shortens the result.
            command[10] = "-shortest";
            command[11] = outputFilePath;
            Log.i(TAG, "makeAddMusicCommand: " + command);
        }
        return command;
    }

    /**
     * Passes the arguments and the output path on to execFFmpegBinary.
     */
    private void executeCommand(String[] command, final String outputFilePath) {
        if (command.length != 0)
            execFFmpegBinary(command, outputFilePath);
    }

    /**
     * Loading runs asynchronously. An unsupported device, reported either by the exception or by
     * onFailure, gets the dialog that closes the screen.
     */
    private void loadFFMpegBinary(Context context) {
        try {
            ffmpeg = FFmpeg.getInstance(context);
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

    /**
     * The callbacks share the activity's state: onStart shows the dialog, onProgress moves it,
     * onSuccess sets isVideoConverted, and onFinish dismisses it and decides what happens next. If
     * a command is already running, the exception is only printed, so no dialog appears and the
     * take ends without a result.
     */
    private void execFFmpegBinary(final String[] command, final String outputFilePath) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "onFailure: " + s);
                }

                @Override
                public void onSuccess(String s) {
                    isVideoConverted = true;
                    Log.d(TAG, "onSuccess: " + s);

                }

                @Override
                public void onProgress(String message) {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    //extract the processed time
                    //frame= 5989 fps=1170 q=-1.0 size=   43264kB time=00:04:09.93 bitrate=1417.1kbits/
                    int  timeIndex = message.indexOf("time=");
                    // In the sample line the text between "time=" plus five characters and "
                    // bitrate" is "00:04:09.93". Lines without both markers leave the dialog
                    // unchanged.
                    int  bitrateIndex = message.indexOf(" bitrate");
                    if (timeIndex != -1 && bitrateIndex != -1) {
                        String time = message.substring(timeIndex + 5, bitrateIndex);
                        if (time != "") {
                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
                            Date d = null;
                            try {
                                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // ffmpeg gives hundredths, so a 0 makes them milliseconds.
                                // Parsing the clock value as a time on 1970-01-01 in UTC makes
                                // getTime() equal the elapsed time in milliseconds. For example,
                                // "00:01:05.00" becomes 65000, which fits the dialog's maximum
                                // because that was set to the video duration in milliseconds.
                                d = f.parse("1970-01-01 " + time + "0");
                                long milliseconds = d.getTime();
                                // The cast fits because the dialog's int maximum is the video
                                // length in milliseconds; for example, 249930 ms for the sample
                                // line.
                                progressDialog.setProgress((int) milliseconds);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                    // A failed run gets no onSuccess, so the flag stays false and only the retry
                    // message is shown.
                    if (isVideoConverted) {
                        isVideoConverted = false;
                        // Only a merged file becomes the output that delete, share, save and
                        // onResume refer to.
                        destinationVideoPath = outputFilePath;
                        resetButtons(true);
                        playVideo(VideoPlayerActivity.this, outputFilePath, mVideoView);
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
     * The dialog cannot be cancelled, and its only button closes the activity, because no merge
     * can run without the binary.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(VideoPlayerActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoPlayerActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean deleteFile(String path) {
        boolean isDeleted = new File(path).delete();
        if (isDeleted)
            destinationVideoPath = selectedVideoPath;
        return isDeleted;
    }

    private void showMessage(String message, int length) {
        Toast.makeText(VideoPlayerActivity.this, message, length).show();
    }

    /**
     * The merged file already exists at this point; the dialog only reports its path through the
     * save_text format string. OK shows an interstitial, resets the buttons and closes the screen.
     */
    private void showSaveVideoDialog(String videoPath) {
        String message = String.format(getString(R.string.save_text), videoPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Video Saved");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AdsHelper.getInstance().showInterstitial();
                        resetButtons(false);
                        VideoPlayerActivity.this.finish();
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used both for preview and for a recording take. With isAudioVideoTimer true it disables
     * record, rewinds, mutes the playing player and starts the recorder before the timer runs.
     * Ticks every 10 ms read the real playback position rather than elapsed timer time.
     */
    void startTimer(final long timerDuration, final boolean isAudioVideoTimer) {
        if (isAudioVideoTimer) {
            record.setEnabled(false);
            mVideoView.seekTo(0);
            resetProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.setVolume(0, 0);
            startRecording();
        }
        cTimer = new CountDownTimer(timerDuration, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                current = mVideoView.getCurrentPosition();
                // Integer percentage of playback; for example, position 15000 of 60000 ms gives
                // 15000*100/60000 = 25.
                mVideoProgressBar.setProgress(current * 100 / (duration));
                if (isAudioVideoTimer) {
                    mCircularProgressBar.setProgress(current * 100 / (duration));
                }
            }

            @Override
            public void onFinish() {
                // For a take, recording stops first so the audio file is complete before FFmpeg
                // reads it. The merge needs both paths; a failed recorder start has cleared the
                // audio path, so a toast is shown instead.
                if (isAudioVideoTimer) {
                    stopRecording();
                    mCircularProgressBar.setProgress(100);
                    if (selectedAudioPath != null && selectedVideoPath != null)
                        convert(selectedVideoPath, selectedAudioPath);
                    else
                        Toast.makeText(VideoPlayerActivity.this, "Path can't be null", Toast.LENGTH_SHORT).show();
                }
                mVideoProgressBar.setProgress(100);
            }
        };
        cTimer.start();
    }

    /**
     * Stops the timer so its onFinish cannot stop the recording or start a merge after the
     * activity is gone.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    /**
     * Looks up the platform dimension by name and returns 0 when the resource does not exist.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Posted 200 ms later on a new Handler rather than the shared one, so onDestroy's
     * removeCallbacksAndMessages does not cancel it. It points a single tap target at the record
     * button.
     */
    public void loadWalkthrough() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<TapTarget> targets = new ArrayList<>();
                TapTarget target = new TapTarget(getResources().getString(R.string.add_audio_title
                ), getResources().getString(R.string.add_audio_desc), record);
                targets.add(target);

                new TapTargetUtils().startTapTargetSequence(VideoPlayerActivity.this, targets);
            }
        }, 200);
    }

}

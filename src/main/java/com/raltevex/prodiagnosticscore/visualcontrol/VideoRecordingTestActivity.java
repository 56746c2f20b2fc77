/*
 * Records a short clip from the camera under test and plays it back so the result can be judged. A
 * start press, once setup is complete, opens and configures the camera in setCameraParams, which
 * shows the preview and registers this activity for surface callbacks. surfaceCreated then unlocks
 * the camera, prepares a MediaRecorder and starts recording, either when the preview is tapped
 * (BUTTON mode) or after a timed countdown. startRecording schedules a stop four seconds later,
 * after which the recorder is released and the clip loops in a VideoView. The recording flag, the
 * recorder and the scheduled jobs are shared with onPause and surfaceDestroyed, which stop and
 * release them when the activity goes away.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.gui.views.CameraSurfaceView;
import com.raltevex.prodiagnosticscore.gui.views.Toast;
import com.raltevex.prodiagnosticscore.tests.CameraTest;
import com.raltevex.prodiagnosticscore.tests.VideoRecordingTest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoRecordingTestActivity extends CameraTestActivity implements SurfaceHolder.Callback {

    /**
     * Holder of the preview surface, filled in setCameraParams. prepareRecorder passes its surface
     * to the recorder as the preview display.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Created anew by each prepareRecorder call and released by the stop job, onPause or
     * surfaceDestroyed.
     */
    private MediaRecorder recorder;
    /**
     * Stays null until a recording has stopped. onResume restarts playback when it is set and
     * rebuilds the camera preview when it is not.
     */
    private VideoView playbackView;
    /**
     * Handles to the scheduled jobs, kept so lifecycle callbacks can cancel them. Each job runs on
     * its own single-thread executor, which is shut down right after scheduling.
     */
    private ScheduledFuture<?> stopRecordingTask;
    private ScheduledFuture<?> pressPreviewTask;
    private ScheduledFuture<?> countdownTask;
    private ScheduledFuture<?> startRecordingTask;
    private TextView countdownView;
    /**
     * True only between a successful recorder.start() and the matching stop. It keeps
     * startRecording from starting twice and tells the teardown paths whether recorder.stop() is
     * needed.
     */
    private boolean recording = false;
    /**
     * Gates setCameraParams so that onResume does not open the camera before start has been
     * pressed.
     */
    private boolean startPressed;
    /**
     * Seconds left on the on-screen countdown. Only the countdown tick reads and decrements it,
     * and it does so on the UI thread.
     */
    private int countdownSeconds = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on each creation, so a recreated activity waits for a new start press.
        startPressed = false;
        // Full screen leaves the whole display to the preview and the playback.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    public void onPause() {
        // A live recording is stopped before release. stop() throws RuntimeException when too
        // little data was captured; that is logged and ignored so that release still runs.
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                logger.log(Logger.Level.ERROR, "Runtime exception when trying to stop the recording");
                logger.log(Logger.Level.ERROR, e);
            }
            recording = false;
            recorder.release();
        }

        // Cancelling prevents further runs of the pending stop, hint and countdown jobs after the
        // activity is paused.
        if (stopRecordingTask != null) {
            stopRecordingTask.cancel(true);
        }
        if (pressPreviewTask != null) {
            pressPreviewTask.cancel(true);
        }
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onStartButtonPress() {
        // Presses made before setup finishes are ignored.
        if (!isSetupComplete) {
            return;
        }

        // startPressed must be set before setCameraParams is called, because that method does
        // nothing without it.
        startPressed = true;
        disableButton();
        isTestStarted = true;
        setCameraParams();
    }

    /*
     * Function to set the relevant display params for the SurfaceView
     *
     * @return void
     */
    public void setCameraParams() {
        // Runs once per preview: isPreviewDisplayed is set at the end and only cleared by
        // surfaceDestroyed. If the camera cannot be opened, the test fails with the hardware-error
        // title joined to the fail message, and no preview is shown.
        if (!isPreviewDisplayed && startPressed) {
            // open camera || request camera lock
            final Camera camera = cameraTest.openCamera();

            // null check
            if (camera == null) {
                getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
                String failTitle = getString(R.string.camera_test_hardware_error);
                String failMessage = getString(R.string.fail_html);
                getTest().setResults((failTitle + " - " + failMessage));
                return;
            }
            getSupportActionBar().hide();
            scrollView.setVisibility(View.GONE);


            // prevent other processes from using camera resource
            camera.lock();

            Camera.Parameters params = camera.getParameters();
            // The device's preferred video preview size is used when it is reported. Otherwise the
            // recording profile's frame size is used, so the preview matches what will be
            // recorded.
            if (params.getPreferredPreviewSizeForVideo() != null) {
                params.setPreviewSize(
                        params.getPreferredPreviewSizeForVideo().width,
                        params.getPreferredPreviewSizeForVideo().height
                );
            } else {
                params.setPreviewSize(
                        getCamcorderProfile().videoFrameWidth,
                        getCamcorderProfile().videoFrameHeight
                );
            }
            camera.setParameters(params);

            cameraRelativeLayout = (RelativeLayout) findViewById(R.id.cameraRelativeLayout);
            cameraRelativeLayout.setVisibility(View.VISIBLE);

            // set & display preview
            surfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);
            surfaceView.init(cameraTest, getWindowManager().getDefaultDisplay(), false);
            surfaceView.startPreview();

            // set surface-related params
            surfaceHolder = surfaceView.getHolder();
            // Registering the callback hands the rest of the flow to surfaceCreated and
            // surfaceDestroyed.
            surfaceHolder.addCallback(this);
            // The push-buffer type was required for camera preview on older platform releases;
            // newer ones set it automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // A countdown view left over from an earlier preview is removed, so only one is shown.
            if (countdownView != null) {
                cameraRelativeLayout.removeView(countdownView);
            }

            countdownView = new TextView(this);
            countdownView.setTextAppearance(getApplicationContext(), R.style.Shadow);
            countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            countdownView.setPadding(64, 64, 0, 0);
            // Starts at the recording countdown length, e.g. 5 shows as 00:05.
            countdownSeconds = ((VideoRecordingTest) getTest()).getRecordingCountdown();
            countdownView.setText("00:0" + countdownSeconds);
            cameraRelativeLayout.addView(countdownView);

            isPreviewDisplayed = true;
        }
    }

    /**
     * Highest-quality profile for the camera under test. It gives the preview fallback size and
     * the recorder's format, frame size and bitrates.
     */
    private CamcorderProfile getCamcorderProfile() {
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        if (cameraTest.isFrontFacing()) {
            // camera id 1
            profile = CamcorderProfile.get(1, CamcorderProfile.QUALITY_HIGH);
        }

        return profile;
    }

    /**
     * Builds and prepares a fresh recorder on the camera under test, writing to video.mp4 in the
     * app's private files directory, the file the stop job later plays. The sources must be set
     * before setProfile, which sets the output format and encoders. prepare() comes after the
     * output file and preview display are set and before start(). A failure at any step fails the
     * test, but the method carries on to the following steps.
     */
    private void prepareRecorder() {
        recorder = new MediaRecorder();

        recorder.setCamera(cameraTest.openCamera());
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        recorder.setProfile(getCamcorderProfile());
        FileOutputStream outputStream = null;
        try {
            outputStream = openFileOutput(
                    "video.mp4",
                    Context.MODE_PRIVATE
            );
            recorder.setOutputFile(outputStream.getFD());
        } catch (IOException e) {
            getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
            Log.e(getClass().getSimpleName(), e.getMessage());
        }

        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            recorder.prepare();
        } catch (IllegalStateException | IOException e) {
            getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        final Camera camera = cameraTest.getCamera();
        // null check
        if (camera == null) return;
        logger.log(Logger.Level.ERROR, "Surface Created");
        // The camera must be unlocked before a MediaRecorder can take it over through setCamera.
        camera.unlock();
        prepareRecorder();

        // In BUTTON mode the user starts recording by tapping the preview, and a hint toast
        // repeats every four seconds from the start. In other modes recording starts by itself
        // after the before-recording countdown.
        if (cameraTest.getMode() == CameraTest.StartMode.BUTTON) {
            // The executor is shut down at once but keeps the repeating hint until it is cancelled,
            // so its thread ends with the hint.
            ScheduledThreadPoolExecutor hintExecutor = new ScheduledThreadPoolExecutor(1);
            hintExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
            pressPreviewTask = hintExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast = new Toast(VideoRecordingTestActivity.this);
                            toast.setText(getString(R.string.video_record_playback_test_press_preview));
                            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }
            }, 0, 4, TimeUnit.SECONDS);
            hintExecutor.shutdown();

            // A tap cancels the hint and starts recording. startRecording returns at once if a
            // recording is already running.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pressPreviewTask != null) {
                                pressPreviewTask.cancel(true);
                            }
                            startRecording();
                        }
                    });
                }
            });
        } else {
            // The countdown display and the delayed start use the same number of seconds. For
            // example, with 3 the view shows 00:02, 00:01 and 00:00, and recording begins at about
            // three seconds.
            VideoRecordingTest test = (VideoRecordingTest) getTest();
            startCountdown(test.getBeforeRecordingCountDown());
            ScheduledExecutorService startExecutor = Executors.newSingleThreadScheduledExecutor();
            startRecordingTask = startExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startRecording();
                        }
                    });
                }
            }, test.getBeforeRecordingCountDown(), TimeUnit.SECONDS);
            // shutdown still lets the single delayed start run, and the thread ends after it.
            startExecutor.shutdown();
        }
    }

    /**
     * Starts the prepared recorder, schedules the stop and playback four seconds later, and
     * restarts the countdown with the recording length. The flag is set before start so that a
     * second call returns at once. If start throws, the flag is cleared and the test fails without
     * scheduling a stop.
     */
    private void startRecording() {
        if (recording) return;
        recording = true;

        // The camera preview is stopped before recording; from here on the recorder shows the
        // preview on the surface set in prepareRecorder.
        surfaceView.stopPreview();

        try {
            recorder.start();
        } catch (Exception e) {
            recording = false;
            getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
            Log.e(getClass().getSimpleName(), e.getMessage());

            return;
        }

        ScheduledExecutorService stopExecutor = Executors.newSingleThreadScheduledExecutor();
        stopRecordingTask = stopExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked again because onPause or surfaceDestroyed may
                        // already have stopped the recorder.
                        if (recording) {
                            try {
                                recorder.stop();
                            } catch (RuntimeException e) {
                                logger.log(Logger.Level.ERROR, "Runtime exception when trying to stop the recording");
                                logger.log(Logger.Level.ERROR, e);
                            }
                            recording = false;
                        }

                        // After release, the camera view is hidden and replaced by a full-size,
                        // centred VideoView on the recorded file.
                        recorder.release();
                        surfaceView.setVisibility(View.GONE);
                        playbackView = new VideoView(VideoRecordingTestActivity.this);
                        playbackView.setVideoPath(getFilesDir().getPath() + "/video.mp4");
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        playbackView.setLayoutParams(layoutParams);

                        cameraRelativeLayout = (RelativeLayout) findViewById(R.id.cameraRelativeLayout);

                        // In an operator audit run the clip is not shown: the layout turns black,
                        // the progress bar is hidden and the test passes at once.
                        if (cameraTest.isOperatorAuditTest()) {
                            cameraRelativeLayout.setBackgroundColor(ContextCompat.getColor(VideoRecordingTestActivity.this, R.color.black));
                            (
                                    (ProgressBar) findViewById(R.id.imageViewProgressBar)
                            ).setVisibility(View.INVISIBLE);
                            getTest().setSystemResult(TestResult.TestExecutionResult.PASS);
                        } else {
                            cameraRelativeLayout.addView(playbackView);
                        }

                        // A playback error fails the test. Returning true marks the error as
                        // handled, so the completion listener is not called for it.
                        playbackView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                getTest().setSystemResult(TestResult.TestExecutionResult.FAIL);
                                return true;
                            }
                        });
                        // Unless the test has already failed, finishing playback passes it and
                        // starts the clip again. The clip therefore loops, and the playing toast
                        // is shown again each time.
                        playbackView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (!getTest().getSystemResult().equals(TestResult.TestExecutionResult.FAIL)) {
                                    getTest().setSystemResult(TestResult.TestExecutionResult.PASS);
                                    mediaPlayer.start();
                                    toast.show();
                                }
                            }
                        });
                        playbackView.start();

                        // The completion listener shows this same toast again on each loop.
                        toast = new Toast(VideoRecordingTestActivity.this);
                        toast.setText(getString(R.string.video_record_playback_test_playing));
                        toast.setDuration(android.widget.Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        }, 4, TimeUnit.SECONDS);
        stopExecutor.shutdown();

        startCountdown(((VideoRecordingTest) getTest()).getRecordingCountdown());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A start still pending from the countdown would reach the recorder released below.
        if (startRecordingTask != null) {
            startRecordingTask.cancel(true);
        }
        // As in onPause, a live recording is stopped before the recorder is released, and a failed
        // stop is logged and ignored.
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                logger.log(Logger.Level.ERROR, "Runtime exception when trying to stop the recording");
                logger.log(Logger.Level.ERROR, e);
            }
            recording = false;
        }
        recorder.release();
        // Cleared so that setCameraParams, when reached again from onResume, rebuilds the preview.
        isPreviewDisplayed = false;
    }

    /**
     * Counts down once per second from seconds to zero in countdownView, replacing any countdown
     * already running. The first tick fires at once: with 3 the view reads 00:02 immediately and
     * 00:00 after two seconds, and the task cancels itself on the fourth tick.
     */
    private void startCountdown(final int seconds) {
        countdownSeconds = seconds;
        if (countdownTask != null) {
            countdownTask.cancel(true);
        }
        ScheduledThreadPoolExecutor countdownExecutor = new ScheduledThreadPoolExecutor(1);
        // As with the hint, the repeating tick keeps running after shutdown until it cancels
        // itself.
        countdownExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
        countdownTask = countdownExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                            countdownView.setText("00:0" + countdownSeconds);
                        } else {
                            countdownTask.cancel(true);
                        }
                    }
                });
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
        countdownExecutor.shutdown();
    }

    @Override
    public void onResume() {
        // A finished recording resumes playback. Otherwise setCameraParams is tried again, and it
        // acts only once start has been pressed and no preview is shown. Nothing is done when
        // returning from a failure.
        if (!returningFromFail && playbackView != null) {
            playbackView.start();
        } else if (!returningFromFail) {
            setCameraParams();
        }
        super.onResume();
    }

}

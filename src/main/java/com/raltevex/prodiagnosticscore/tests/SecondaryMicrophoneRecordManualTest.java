/*
 * Records a clip through the camera activity and plays it back on a loop. setup sets the music
 * stream volume and enables the start button, and waitForRecord only idles on a timer while
 * onCameraResult does the real work. A clip longer than recordingCountdown times 990 ms starts
 * playing and passes the test; a shorter clip is deleted and the button is enabled for a retry.
 * onCompletion restarts playback each time it ends, and teardown stops the player and deletes the
 * recording.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.CameraManualTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.ArrayList;
import java.util.List;

public class SecondaryMicrophoneRecordManualTest extends StartButtonTest implements MediaPlayer.OnCompletionListener, CameraManualTestActivity.CameraResultInterface, StartButtonTestActivity.StartButtonInterface {
    
    private DeviceDescriptor deviceDescriptor;
    private MediaPlayer player;
    private Uri recordedUri;
    /**
     * A recording passes only if its MediaPlayer duration in milliseconds exceeds this value times
     * 990; the default 4 needs more than 3960 ms. getDuration also places it in the instructions.
     */
    private int recordingCountdown = 4;
    /**
     * This is the fraction of the maximum music volume that setup applies; setArgument converts a
     * percentage, so 50 becomes 0.5.
     */
    private float volume = 0.75f;

    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.secondary_microphone_record_test_label);
        setDescription(R.string.record_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setDetailsImage("images/test_panels/secondary_microphone_record_test.png");
        setStartButtonState(false);

    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.MICROPHONE_2_MANUAL;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return CameraManualTestActivity.class;
    }

    @Override
    public void setup() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The product is cast down to whole volume steps: a maximum of 15 at 0.75 gives 11.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), 0);
        } else {
            logger.log(Logger.Level.ERROR, "Audio manager is null");
        }
        setStartButtonState(true);
        super.setup();
    }

    @Override
    public void teardown() {
        // The player is stopped and released before the reference is dropped, so playback does not
        // keep running after the test.
        if (player != null) {
            player.stop();
            player.release();
            player.setOnCompletionListener(null);
            player = null;
        }
        // The recording is removed through the content resolver so it does not stay in the media
        // store after the test.
        if (recordedUri != null) {
            //Delete recording.
            getContext().getContentResolver().delete(recordedUri, "", null);
        }
    }

    @Override
    public TestState getFirstRunState() {
        // The instruction names the main microphone's position from the descriptor and the
        // required recording length from getDuration.
        setResults(getContext().getString(R.string.record_manual_test_description_1) + " " +
                String.format(getContext().getString(R.string.record_test_hide_mic),
                        getContext().getString(deviceDescriptor.getMainMicrophonePosition())) + " " +
                String.format(getContext().getString(R.string.record_manual_test_description_2),
                        getDuration()));

        return new TestState(this, "WAIT_FOR_RECORD", "waitForRecord");
    }

    public TestState waitForRecord() {
        // There is nothing to check here: the state idles on a 500 timer while onCameraResult
        // decides the outcome.
        return new TimerTestState(this, "WAIT_FOR_RECORD", "waitForRecord", 500);
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.record_test_button);
    }

    @Override
    public void onCameraResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 200 are handled; cancel and other errors just enable the
        // button again.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                // Check recorded video is long enough, and if so play it.
                recordedUri = data.getData();

                // MediaPlayer.create returns null when the clip cannot be opened. The else branch
                // below treats that as a write error and fails the test.
                player = MediaPlayer.create(getContext(), recordedUri);
                if (player != null) {
                    if (player.getDuration() > recordingCountdown * 990) {
                        player.setOnCompletionListener(this);
                        player.start();
                        setStartButtonState(false);
                        setResults(getContext().getString(R.string.record_test_playback));
                        // The pass is set as soon as playback starts; the loop keeps playing until
                        // teardown.
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                    } else {
                        // A clip that is too short is released and deleted, and the button is
                        // enabled so the user can record again without failing the test.
                        player.release();
                        player = null;
                        if (recordedUri != null) {
                            //Delete recording.
                            getContext().getContentResolver().delete(recordedUri, "", null);
                        }
                        setStartButtonState(true);
                        setResults(getContext().getString(R.string.record_test_duration_error));
                    }
                } else {
                    if (recordedUri != null) {
                        //Delete recording.
                        getContext().getContentResolver().delete(recordedUri, "", null);
                    }
                    setStartButtonState(false);
                    setResults(getContext().getString(R.string.record_test_write_error));
                    setSystemResult(TestResult.TestExecutionResult.FAIL);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //Camera has been manually cancelled - do nothing and return to the ready state.
                setStartButtonState(true);
            } else {
                //general camera error
                setStartButtonState(true);
            }
        }
    }



    @Override
    public int getDuration() {
        return recordingCountdown;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Each completion releases the player and creates a new one, so the recording plays in a
        // loop. If the new player cannot be created, playback stops.
        player.release();
        player = null;

        //Play the video again
        player = MediaPlayer.create(getContext(), recordedUri);
        if (player != null) {
            player.setOnCompletionListener(this);
            player.start();
        }
    }

    @Override
    public boolean setArgument(Argument argument) {
        if (argument.equals("volume")) {
            // The percent value is cut to an integer before dividing, so any fraction of a percent
            // is dropped.
            volume = Argument.getPercentValue(argument.getValue()).intValue() / 100.0F;
            return true;
        }
        if (argument.equals("recordingCountdown")) {
            recordingCountdown = Argument.getIntegerValue(argument.getValue());
            // A negative count becomes 0, so any clip with a positive duration then passes the
            // length check.
            if (recordingCountdown < 0) {
                recordingCountdown = 0;
            }
            return true;
        }
        return super.setArgument(argument);
    }

    public int getRecordingCountdown() {
        return recordingCountdown;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public List<String> getPermissions() {
        // These are the storage read and camera permissions that recording through the camera
        // activity requires.
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        return permissions;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean isSuspendable() {
        return true;
    }

    @Override
    public boolean isImageAutoRotate() {return false;}
}

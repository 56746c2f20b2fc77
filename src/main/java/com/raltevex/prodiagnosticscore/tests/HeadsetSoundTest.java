/*
 * Plays raw audio resources through a wired headset and passes the test once playback completes.
 * It runs as a chain of state methods, each returning the next state by naming a method of this
 * class as a string. setup saves the audio mode, selects normal mode with the speakerphone off,
 * and teardown restores the saved mode. getFirstRunState loads the first file. isHeadsetPlug and
 * waitForButtonPush poll for the headset and the start button. startEmptySound and stopEmptySound
 * can prime routing, startSound plays the current file, and monitorHeadset moves through the
 * files. Unplugging the headset during playback fails the test.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.HtcIfAudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.HtcOneM8DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.HeadsetSoundTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply audioFileIds and detailsImages through the setters. Both lists are indexed in
 * step by currentIndex, so detailsImages needs at least as many entries as audioFileIds.
 */
public abstract class HeadsetSoundTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

    /**
     * In startSound, the three mute modes zero channel volumes on the player. SwitchChannels is
     * listed as valid here but is acted on only by subclasses.
     */
    public static final String AUDIT_MODE_MUTE_RIGHT_CHANNEL = "MuteRightChannel";
    public static final String AUDIT_MODE_MUTE_LEFT_CHANNEL = "MuteLeftChannel";
    public static final String AUDIT_MODE_MUTE_BOTH_CHANNEL = "MuteBothChannel";
    public static final String AUDIT_MODE_SWITCH_CHANNELS = "SwitchChannels";

    /**
     * The volume argument is a percent. waitPushStart is a boolean that inserts the start-button
     * wait after the headset is detected.
     */
    public static final String VOLUME_ARGUMENT = "volume";
    public static final String WAIT_BUTTON_PUSH_ARGUMENT = "waitPushStart";

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private List<Integer> audioFileIds;
    private List<String> detailsImages;
    /**
     * Indexes both audioFileIds and detailsImages. It is reset to 0 in setup and again after the
     * last file completes.
     */
    private int currentIndex;
    /**
     * A fraction of the music stream maximum. It stays 0 when no volume argument is given, and
     * startSound then sets the stream volume to 0.
     */
    private float volumeFraction;
    private int previousMode;
    /**
     * Set by the completion listener, then read and cleared by monitorHeadset.
     */
    private boolean playbackCompleted;
    private boolean restartRequested;
    /**
     * Effect value read before playback so that teardown can put it back on the older-release
     * path.
     */
    private int savedGlobalEffect;
    private boolean startPressed;
    private boolean waitForPush;
    private DeviceDescriptor deviceDescriptor;

    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        // Hides the start button until a headset is detected.
        setStartButtonState(false);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() { return HeadsetSoundTestActivity.class; }

    @SuppressLint("ServiceCast")
    @Override
    public void setup() {
        super.setup();
        // Resetting these lets a rerun start from the first file and require a fresh start press.
        startPressed = false;
        playbackCompleted = false;
        restartRequested = false;
        currentIndex = 0;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            previousMode = audioManager.getMode();

            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        } else {
            logger.log(Logger.Level.ERROR, "audio manager is null");
        }

        // For this descriptor type, the global effect is switched off before playback, and
        // teardown switches it back.
        if (deviceDescriptor instanceof HtcOneM8DeviceDescriptor) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop the global effect is switched off through the audio parameters
                audioManager.setParameters("global_effect=none");
            } else {
                // Before Lollipop, the audio service is cast to the extended manager so the
                // current effect can be saved and then replaced.
                HtcIfAudioManager htcIfAudioManager = (HtcIfAudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                savedGlobalEffect = htcIfAudioManager.getGlobalEffect();
                htcIfAudioManager.setGlobalEffect(800, "");
            }
        }

        setStartButtonState(false);
        // Audit runs default to muting both channels, so later getAuditMode().equals calls never
        // see a null mode.
        if (isOperatorAuditTest() && getAuditMode() == null) {
            setAuditMode(AUDIT_MODE_MUTE_BOTH_CHANNEL);
        }

    }

    /**
     * Replaces mediaPlayer with a new player for the resource. If creation fails, mediaPlayer is
     * null, and getFirstRunState reports that as an unopenable file. Looping is off so the
     * completion listener can fire.
     */
    private void loadAudioFile(int id) {
        mediaPlayer = MediaPlayer.create(getContext(), id);
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playbackCompleted = true;
            }
        });
        mediaPlayer.setLooping(false);

    }

    public List<Integer> getAudioFileIds() {
        return audioFileIds;
    }

    public void setAudioFileIds(ArrayList<Integer> audioFileIds) {
        this.audioFileIds = audioFileIds;
    }

    public List<String> getDetailsImages() {
        return detailsImages;
    }

    public void setDetailsImages(ArrayList<String> detailsImages) {
        this.detailsImages = detailsImages;
    }

    @Override
    public boolean setArgument(Argument argument) {
        if (argument.equals(VOLUME_ARGUMENT)) {

            // Worked example: 80 percent with a descriptor maximum of 70 is clamped to 70, giving
            // a volumeFraction of 0.70.
            int volume = Argument.getPercentValue(argument.getValue());

            if (volume > deviceDescriptor.getMaximumHeadsetVolumeLevel()) {
                volume = deviceDescriptor.getMaximumHeadsetVolumeLevel();
            }

            volumeFraction = (float) volume / 100.0f;
            return true;
        } else if (argument.equals(WAIT_BUTTON_PUSH_ARGUMENT)) {

            waitForPush = Argument.getBooleanValue(argument.getValue());
            return true;
        } else {
            return super.setArgument(argument);
        }
    }

    @SuppressLint("ServiceCast")
    @Override
    public void teardown() {
        // Stops and frees the current player, then restores the mode saved in setup.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (audioManager != null) {
            audioManager.setMode(previousMode);
            audioManager.abandonAudioFocus(null);
        }

        if (deviceDescriptor instanceof HtcOneM8DeviceDescriptor) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setParameters("global_effect=SRS");
            } else {
                HtcIfAudioManager htcIfAudioManager = (HtcIfAudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                htcIfAudioManager.setGlobalEffect(savedGlobalEffect, "");
            }
        }
    }

    @Override
    public TestState getFirstRunState() {

        // Only the first file is loaded here. monitorHeadset loads each following file as the
        // previous one completes.
        loadAudioFile(audioFileIds.get(0));
        if (mediaPlayer != null && audioManager != null) {

            // Pre-condition met, start up the test
            return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug");
        } else {
            setResults(getContext().getString(R.string.could_not_open_audio_file));
            setSystemResult(TestResult.TestExecutionResult.FAIL);

            return null;
        }
    }

    /**
     * Polls with delay 250 until a wired headset is on. It then either waits for the start button
     * or moves toward playback with delay 500.
     */
    public TestState isHeadsetPlug() {

        if (audioManager.isWiredHeadsetOn()) {
            if(waitForPush) {
                setStartButtonState(true);
                return new TestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");
            }else if(deviceDescriptor.hasAudioRoutingDelay()) {
                return new TimerTestState(this, "START_EMPTY_SOUND", "startEmptySound", 500);
            } else {
                return new TimerTestState(this, "START_SOUND", "startSound", 500);
            }

        } else {
            setStartButtonState(false);
            setResults(getContext().getString(R.string.headset_plug_test_description));
            return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug", 250);
        }
    }

    /**
     * Polls with delay 100 while the button is unpressed. Unplugging the headset returns to
     * headset detection and hides the button again.
     */
    public TestState waitForButtonPush() {

        if(audioManager.isWiredHeadsetOn()) {

            if(startPressed) {
                if(deviceDescriptor.hasAudioRoutingDelay()) {
                    return new TimerTestState(this, "START_EMPTY_SOUND", "startEmptySound", 500);
                } else {
                    return new TimerTestState(this, "START_SOUND", "startSound", 500);
                }
            }else{
                setStartButtonState(true);
                setResults(getContext().getString(R.string.sound_test_press_start));
                return new TimerTestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush", 100);
            }

        }else{

            setStartButtonState(false);
            setResults(getContext().getString(R.string.headset_plug_test_description));
            return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug", 250);
        }
    }

    /**
     * Sets the music stream to 0 before starting the already loaded file, so the routing settles
     * without audible output.
     */
    public TestState startEmptySound() {
        setResults(getContext().getString(R.string.sound_test_test_preparing));
        // Play silently first so the audio routing is set up before the real sound
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0, 0);

        mediaPlayer.start();

        return new TimerTestState(this, "STOP_EMPTY_SOUND", "stopEmptySound", 1000);
    }

    public TestState stopEmptySound() {
        mediaPlayer.pause();
        // Rewinding means the real playback in startSound starts the same file from its beginning.
        mediaPlayer.seekTo(0);

        return new TimerTestState(this, "START_SOUND", "startSound", 500);
    }

    public TestState startSound() {

        // Shows the panel image paired with the file about to play.
        setDetailsImage(detailsImages.get(currentIndex));

        setResults(getContext().getString(R.string.headset_sound_test_play));

        // Only audit runs change per-channel player volume. Other runs leave the player volume
        // unchanged here.
        if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_MUTE_LEFT_CHANNEL)) {
            mediaPlayer.setVolume(0, 1f);
        } else if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_MUTE_RIGHT_CHANNEL)) {
            mediaPlayer.setVolume(1f, 0);
        } else if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_MUTE_BOTH_CHANNEL)) {
            mediaPlayer.setVolume(0, 0);
        }


        // Worked example: a stream maximum of 15 and a volumeFraction of 0.70 give (int) 10.5,
        // which is 10.
        int volLevel = (int) ((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeFraction);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volLevel, 0);

        mediaPlayer.start();

        return new TimerTestState(this, "MONITOR_HEADSET", "monitorHeadset", 100);
    }

    /**
     * Rechecks the headset with delay 1000 while playing. On each completion it advances to the
     * next file or marks a pass.
     */
    public TestState monitorHeadset() {

        int playbackPos = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        if (audioManager.isWiredHeadsetOn()) {
            if (playbackCompleted || restartRequested) {
                playbackCompleted = false;
                restartRequested = false;

                if (audioFileIds.size() > 1) // Multiple channel test
                {
                    // With three files, completions move currentIndex 0→1→2. The completion at
                    // index 2 sets PASS and wraps to 0, so playback cycles from the first file
                    // again.
                    if (currentIndex < (audioFileIds.size() - 1)) {
                        currentIndex++;
                    } else {
                        currentIndex = 0;
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                    }
                    // The old player is released before loadAudioFile overwrites the reference.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    loadAudioFile(audioFileIds.get(currentIndex));

                    return new TestState(this, "START_SOUND", "startSound");
                } else {
                    // With a single file, completion passes the test and restarts playback if it
                    // is not already playing.
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
            }
            return new TimerTestState(this, "MONITOR_HEADSET", "monitorHeadset", 1000);
        } else {
            // The unplug failure message is formatted with the fail string, the result is set to
            // FAIL, and no next state is returned.
            setResults(String.format(getContext().getString(R.string.headset_sound_test_unplug_fail),
                    getContext().getString(R.string.fail_html)));
            setSystemResult(TestResult.TestExecutionResult.FAIL);

            mediaPlayer.pause();

            return null;
        }
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestTypes.TestType getTestType() { return TestTypes.TestType.HEADSET; }

    @Override
    public void onStart() {
        // Read by waitForButtonPush on its next poll.
        startPressed = true;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.sound_test_button);
    }

    @Override
    public List<String> getValidTestAuditModes() {

        List<String> auditModes = new ArrayList<>();

        auditModes.add(AUDIT_MODE_MUTE_LEFT_CHANNEL);
        auditModes.add(AUDIT_MODE_MUTE_RIGHT_CHANNEL);
        auditModes.add(AUDIT_MODE_MUTE_BOTH_CHANNEL);
        auditModes.add(AUDIT_MODE_SWITCH_CHANNELS);

        return auditModes;
    }
}

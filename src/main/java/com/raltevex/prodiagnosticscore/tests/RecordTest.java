/*
 * Runs a microphone or headset record-and-playback check as a chain of state methods, each
 * returning a TestState that names the next method to run, with TimerTestState adding a delay. The
 * chain checks headset plug status, optionally waits for the start button, counts down, starts
 * recording through recordInterface, waits for the recording to stop, then replays it and waits
 * for a pass or fail. Recording and playback run in AsyncTask subclasses that loop while the
 * volatile recordState or playState stays RUNNING. The state methods stop those loops by writing
 * STOPPING, and polls or the tasks then set STOPPED. RecordingTask writes samples to the private
 * file "AudioRecord", PlaybackTask reads them back, and both tasks report into localResult.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.RecordSource;
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;
import com.raltevex.prodiagnosticscore.visualcontrol.RecordTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *
 * This is an ABC that will do audio recording and playback.
 *
 */
public abstract class RecordTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

    /**
     * Stereo mode for playback as playAudio reads params[0]: 0 both channels, 1 left only, 2 right
     * only; play advances it only when looping.
     */
    private int stereoModeCount = 0;
    /**
     * Callback used by recordCountDown, startPlaying and resumeTest; it must be set before those
     * reach it or the call throws NullPointerException.
     */
    private RecordInterface recordInterface;
    private PlaybackTask playbackTask;
    private RecordingTask recordingTask;
    /**
     * Written by the state methods and by RecordingTask.applyResult, read by the background
     * recording loop; volatile so a write on one thread is seen by the loop on another.
     */
    private volatile TransportState recordState = TransportState.STOPPED;
    /**
     * Same handshake for PlaybackTask: RUNNING keeps the play loop going and triggers replays,
     * STOPPING ends it, and applyPlayResult or waitForPlayingRecordingToStop sets STOPPED.
     */
    private volatile TransportState playState = TransportState.STOPPED;
    private AudioManager audioManager;
    private boolean startPressed;
    private boolean headsetTest;
    private HeadsetPlugBroadcastReceiver headsetReceiver;
    /**
     * Set when the record countdown ends; startPlaying and resumeTest replay only when it is true.
     */
    private boolean recordingComplete;
    /**
     * Outcome reported by the tasks: FAIL from recorder errors, low volume in "fail" mode or
     * playback errors; PASS only from a passing playback in stereo mode 0; INCOMPLETE otherwise.
     */
    private TestResult.TestExecutionResult localResult;
    /**
     * Audio mode captured in setup for microphone tests and restored in teardown.
     */
    private int savedAudioMode;
    /**
     * Set when a recording was too quiet in "fail" or "warn" mode, so startPlaying keeps the
     * volume message and appends the playback text.
     */
    private boolean volumeWarning = false;

    /**
     * Configured number of pre-recording countdown steps; beforeCountdownLeft is the working copy
     * that recordCountDown decrements.
     */
    private int beforeRecordingCountdown = 3;
    private int beforeCountdownLeft;

    /**
     * Configured number of recording countdown steps; recordCountdownLeft is the working copy,
     * reset by setup and by a restart.
     */
    private int recordingCountdown = 4;
    private int recordCountdownLeft;

    /**
     * Loop flag handed back to play when applyPlayResult starts the next playback.
     */
    private boolean loopPlayback;
    /**
     * When true the run waits for the start button before counting down.
     */
    private boolean waitPushStart;

    /**
     * Matched case-insensitively against "fail" and "warn"; any other value disables the
     * low-volume check.
     */
    private String lowVolumeMode = "warn";
    /**
     * Minimum mean square of one read's kept samples for that read to count as loud; 1000000
     * corresponds to an RMS amplitude of 1000.
     */
    private double lowVolumeThreshold = 1000000.0;
    /**
     * Fraction of full volume, applied to STREAM_MUSIC in setup and to the track gains in
     * playAudio.
     */
    private float volumeLevel = 0.75f;
    /**
     * Delay before startPlaying reports PASS: 0 reports at once, a positive value schedules it, a
     * negative value leaves PASS to waitForPassFail.
     */
    private int passDelayMs;

    /**
     * Supplies audio source, sample rate, channel config, format and the side to keep; the
     * recorder uses all of them and setup uses the audio source to pick the audio mode.
     */
    public abstract RecordSource getRecordSource();

    @Override
    public void init() {
        super.init();

        setDescription(R.string.record_test_description);

        // The start button stays disabled until a state method enables it.
        setStartButtonState(false);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return RecordTestActivity.class;
    }

    /**
     * Resets per-run state so each run starts with full countdowns, no button press and an
     * INCOMPLETE local result, then configures audio and registers the headset receiver the state
     * methods poll; teardown unregisters it.
     */
    @Override
    public void setup() {
        super.setup();

        startPressed = false;
        volumeWarning = false;

        recordingComplete = false;

        localResult = TestResult.TestExecutionResult.INCOMPLETE;

        stereoModeCount = 0;

        beforeCountdownLeft = beforeRecordingCountdown;
        recordCountdownLeft = recordingCountdown;

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Microphone tests switch to the audio mode the device descriptor gives for this source
        // and save the old one. HEADSET tests need a plugged headset with microphone, microphone
        // tests need it unplugged, and other types keep headsetTest as it was.
        if (getTestType().equals(TestTypes.TestType.MICROPHONE_1) || getTestType().equals(TestTypes.TestType.MICROPHONE_2)) {
            savedAudioMode = audioManager.getMode();
            audioManager.setMode(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getRecordAudioMode(getRecordSource().getAudioSource()));
            headsetTest = false;
        } else if (getTestType().equals(TestTypes.TestType.HEADSET)) {
            headsetTest = true;
        }

        setStartButtonState(false);

        // The volume index is truncated: a maximum of 15 at 0.75 gives 11.25, set as 11.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeLevel), 0);

        headsetReceiver = new HeadsetPlugBroadcastReceiver();

        ProDiagnosticsCore
            .getInstance()
            .getApplicationContext()
            .registerReceiver(headsetReceiver,
                headsetReceiver.getIntentFilter());

        //Set the default Audit Mode for this test
        if (isOperatorAuditTest() && getAuditMode() == null) {
            // Audit runs default to the silent "NoSound" mode when none was chosen.
            setAuditMode("NoSound");
        }
    }

    /**
     * Returns true for each name handled here; unknown names go to the superclass.
     */
    @Override
    public boolean setArgument(Argument a) {
        if (a.getName().equals("volume")) {
            // A percent of 75 becomes 0.75; intValue drops any fraction of a percent before the
            // division.
            volumeLevel = Argument.getPercentValue(a.getValue()).intValue() / 100.0f;
            return true;
        } else if (a.getName().equals("beforeRecordingCountdown")) {
            beforeRecordingCountdown = Argument.getIntegerValue(a.getValue());

            // A negative value clamps to 0, which makes recordCountDown start recording on its
            // first call.
            if (beforeRecordingCountdown < 0) {
                beforeRecordingCountdown = 0;
            }

            return true;
        } else if (a.getName().equals("recordingCountdown")) {
            recordingCountdown = Argument.getIntegerValue(a.getValue());

            // A value of 0 makes recordVoiceCountDown stop recording on its first call.
            if (recordingCountdown < 0) {
                recordingCountdown = 0;
            }

            return true;
        } else if (a.getName().equals("waitPushStart")) {
            waitPushStart = Argument.getBooleanValue(a.getValue());

            return true;
        } else if (a.getName().equals("lowVolume")) {
            lowVolumeMode = a.getValue();

            return true;
        } else if (a.getName().equals("lowVolumeThreshold")) {
            lowVolumeThreshold = Argument.getDoubleValue(a.getValue());

            return true;
        } else if (a.getName().equals("enablePassDelay")) {
            passDelayMs = Argument.getIntegerValue(a.getValue());

            return true;
        }

        return super.setArgument(a);
    }

    @Override
    public List<String> getPermissions() {
        List<String> permissionList = new ArrayList<>();

        permissionList.add(Manifest.permission.RECORD_AUDIO);

        return permissionList;
    }

    /**
     * These are the audit mode names playAudio compares against; the list is built fresh on each
     * call.
     */
    @Override
    public List<String> getValidTestAuditModes() {
        List<String> validModes = new ArrayList<>();

        validModes.add("NoSound");
        validModes.add("WhiteNoise");
        validModes.add("MuteLeftChannel");
        validModes.add("MuteRightChannel");
        validModes.add("MuteBothChannels");
        validModes.add("SwitchChannels");

        return validModes;
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.record_test_instruction_dialog;
    }

    /**
     * Only requests both tasks to stop without waiting for them; the receiver was registered in
     * setup, so setup must have run first.
     */
    @Override
    public void teardown() {
        stopRecording();
        stopPlaying();

        if (audioManager != null) {
            audioManager.setMode(savedAudioMode);
            audioManager.abandonAudioFocus(null);
        }

        ProDiagnosticsCore
            .getInstance()
            .getApplicationContext()
            .unregisterReceiver(headsetReceiver);
    }

    public RecordInterface getRecordInterface() {
        return recordInterface;
    }

    public void setRecordInterface(RecordInterface recordInterface) {
        this.recordInterface = recordInterface;
    }

    /**
     * Every run and every restart from a failed recording begins with the plug status check.
     */
    @Override
    public TestState getFirstRunState() {
        return new TestState(RecordTest.this, "VERIFY_HEADSET_PLUG_STATUS", "verifyHeadsetPlugStatus");
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    /**
     * After a suspend that came once recording was complete, playback restarts through the
     * callback.
     */
    @Override
    public void resumeTest() {
        super.resumeTest();
        if (recordingComplete) {
            recordInterface.play();
        }
    }

    /**
     * Only flags both tasks to stop; each background loop ends at its next check.
     */
    @Override
    public void suspendTest() {
        super.suspendTest();
        stopPlaying();
        stopRecording();
    }

    /**
     * Gate on plug status: HEADSET tests need a headset with microphone connected, other tests
     * need it unplugged. Until that holds it shows the reason and polls itself with delay 250;
     * once it holds it moves to the button wait or straight to stopping any running playback or
     * recording.
     */
    public TestState verifyHeadsetPlugStatus() {
        if (headsetTest) {
            if (headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) {
                if (waitPushStart) {
                    setStartButtonState(true);

                    return new TestState(RecordTest.this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");
                } else {
                    // The headset path waits 500 before the stop check, while the non-headset path
                    // below goes on at once.
                    return new TimerTestState(RecordTest.this, "WAITING_FOR_PLAYING_TO_STOP", "waitForPlayingRecordingToStop", 500);
                }
            } else {
                if (!headsetReceiver.isHeadsetConnected()) {
                    setResults(getContext().getString(R.string.headset_plug_test_description));
                } else if (!headsetReceiver.isMicrophoneSupported()) {
                    setResults(getContext().getString(R.string.headset_over_headphones_required_description));
                }

                return new TimerTestState(RecordTest.this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
            }
        } else {
            if (!headsetReceiver.isHeadsetConnected()) {
                if (waitPushStart) {
                    setStartButtonState(true);

                    return new TestState(RecordTest.this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");
                } else {
                    return new TestState(RecordTest.this, "WAITING_FOR_PLAYING_TO_STOP", "waitForPlayingRecordingToStop");
                }
            } else {
                setResults(getContext().getString(R.string.headset_unplug_test_description));

                return new TimerTestState(RecordTest.this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
            }
        }
    }

    /**
     * Polled with delay 100 until onStart sets startPressed. Unplugging during a HEADSET test
     * disables the button and returns to the plug check. Plugging in during another test disables
     * the button but keeps polling here, and the first poll after unplugging re-enables it through
     * the branches below.
     */
    public TestState waitForButtonPush() {
        if (headsetTest && !headsetReceiver.isHeadsetConnected()) {
            setStartButtonState(false);

            return new TestState(RecordTest.this, "VERIFY_HEADSET_PLUG_STATUS", "verifyHeadsetPlugStatus");
        } else if (startPressed) {
            return new TestState(RecordTest.this, "WAITING_FOR_PLAYING_TO_STOP", "waitForPlayingRecordingToStop");
        } else {
            StringBuilder results = new StringBuilder();

            if (!headsetTest && headsetReceiver.isHeadsetConnected()) {
                setStartButtonState(false);

                results.append(getContext().getString(R.string.headset_unplug_test_description));
            } else if (getTestType() == TestTypes.TestType.MICROPHONE_1
                && DeviceDescriptorManager
                    .getInstance()
                    .getDeviceDescriptor()
                    .isTestTypeSupported(TestTypes.TestType.MICROPHONE_2)) {
                // MICROPHONE_1 on a device that also supports MICROPHONE_2 formats the
                // hide-microphone text with the secondary microphone position; MICROPHONE_2 below
                // uses the main position.
                setStartButtonState(true);

                results.append(String.format(getContext().getString(R.string.record_test_hide_mic),
                    getContext().getString(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSecondaryMicrophonePosition())));

                results.append("<br>").append(getContext().getString(R.string.record_test_press_start_when_ready));
            } else if (getTestType() == TestTypes.TestType.MICROPHONE_2) {
                setStartButtonState(true);

                results.append(String.format(getContext().getString(R.string.record_test_hide_mic),
                    getContext().getString(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMainMicrophonePosition())));
                results.append("<br>").append(getContext().getString(R.string.record_test_press_start_when_ready));
            } else {
                setStartButtonState(true);

                results.append(getContext().getString(R.string.record_test_press_start_when_ready));
            }

            // The result text is rebuilt on every poll.
            setResults(results.toString());

            return new TimerTestState(RecordTest.this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush", 100);
        }
    }

    /**
     * Makes sure no earlier playback or recording is active before the countdown. RUNNING
     * transports get a stop request and a recheck after 100; STOPPING ones are forced to STOPPED
     * with a recheck after 2000; the countdown starts only when both are STOPPED.
     */
    public TestState waitForPlayingRecordingToStop() {
        if (playState.equals(TransportState.RUNNING) || recordState.equals(TransportState.RUNNING)) {
            stopPlaying();
            stopRecording();

            return new TimerTestState(RecordTest.this, "WAIT_FOR_PLAYING_TO_STOP", "waitForPlayingRecordingToStop", 100);
        } else if (playState.equals(TransportState.STOPPING) || recordState.equals(TransportState.STOPPING)) {
            setResults(getContext().getString(R.string.record_test_waiting_for_mp));

            recordState = TransportState.STOPPED;
            playState = TransportState.STOPPED;

            return new TimerTestState(RecordTest.this, "WAIT_FOR_PLAYING_TO_STOP", "waitForPlayingRecordingToStop", 2000);
        } else {
            return new TestState(RecordTest.this, "WAITING_FOR_RECORDING_TO_START", "recordCountDown");
        }
    }

    /**
     * Shows one pre-recording countdown step per call, with delay 1000 between calls. With the
     * default 3 it shows 3, 2 and 1, and the fourth call starts recording. A plug status change at
     * any step fails the test.
     */
    public TestState recordCountDown() {
        // Same plug rule as verifyHeadsetPlugStatus, rechecked on every step.
        if ((headsetTest && headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) ||
            (!headsetTest && !headsetReceiver.isHeadsetConnected())) {
            if (beforeCountdownLeft != 0) {
                StringBuilder results = new StringBuilder();

                if (getTestType() == TestTypes.TestType.MICROPHONE_1 && DeviceDescriptorManager
                    .getInstance()
                    .getDeviceDescriptor()
                    .isTestTypeSupported(TestTypes.TestType.MICROPHONE_2)) {
                    results.append(String.format(getContext().getString(R.string.record_test_hide_mic),
                        getContext().getString(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSecondaryMicrophonePosition())));
                    results.append("<br>");
                } else if (getTestType() == TestTypes.TestType.MICROPHONE_2) {
                    results.append(String.format(getContext().getString(R.string.record_test_hide_mic),
                        getContext().getString(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMainMicrophonePosition())));
                    results.append("<br>");
                }

                results.append(String.format(getContext().getString(R.string.record_test_start), beforeCountdownLeft));

                setResults(results.toString());

                beforeCountdownLeft--;

                return new TimerTestState(RecordTest.this, "WAITING_FOR_RECORDING_TO_START", "recordCountDown", 1000);
            } else {
                // The next state polls until recordState turns RUNNING.
                recordInterface.record();

                return new TestState(RecordTest.this, "WAIT_FOR_RECORDING_TO_START", "waitForRecordingToStart");
            }
        } else {
            return new TestState(RecordTest.this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
        }
    }

    /**
     * Polls with delay 50 until recordState is RUNNING, then starts the recording countdown.
     */
    public TestState waitForRecordingToStart() {
        if (recordState.equals(TransportState.RUNNING)) {
            return new TestState(RecordTest.this, "RECORD_VOICE_COUNTDOWN", "recordVoiceCountDown");
        } else {
            return new TimerTestState(RecordTest.this, "WAIT_FOR_RECORDING_TO_START", "waitForRecordingToStart", 50);
        }
    }

    /**
     * Each call while recording shows the time left and decrements, so the default 4 gives four
     * steps showing 4 down to 1, and the fifth call stops recording. If recording is no longer
     * RUNNING mid-countdown, counters and flags reset and the run restarts from the plug check.
     */
    public TestState recordVoiceCountDown() {
        if ((headsetTest && headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) ||
            (!headsetTest && !headsetReceiver.isHeadsetConnected())) {
            if (recordCountdownLeft != 0) {
                if (recordState.equals(TransportState.RUNNING)) {
                    StringBuilder results = new StringBuilder();

                    if (getTestType() == TestTypes.TestType.MICROPHONE_1 && DeviceDescriptorManager
                        .getInstance()
                        .getDeviceDescriptor()
                        .isTestTypeSupported(TestTypes.TestType.MICROPHONE_2)) {
                        results.append(String.format(getContext().getString(R.string.record_test_keep_mic_hidden),
                            getContext().getString(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSecondaryMicrophonePosition())));
                        results.append("<br>");
                    } else if (getTestType() == TestTypes.TestType.MICROPHONE_2) {
                        results.append(String.format(getContext().getString(R.string.record_test_keep_mic_hidden),
                            getContext().getString(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMainMicrophonePosition())));
                        results.append("<br>");
                    }

                    results.append(String.format(getContext().getString(R.string.record_test_time_left), recordCountdownLeft));

                    setResults(results.toString());

                    recordCountdownLeft--;

                    // A FAIL system result set elsewhere ends the run with the hardware error
                    // text.
                    if (getSystemResult().equals(TestResult.TestExecutionResult.FAIL)) {
                        setResults(getContext().getString(R.string.record_test_hardware_error));
                        setSystemResult(TestResult.TestExecutionResult.FAIL);

                        return null;
                    }

                    return new TimerTestState(RecordTest.this, "RECORD_VOICE_COUNTDOWN", "recordVoiceCountDown", 1000);
                } else {
                    // Recording left RUNNING early, for example through suspendTest or a recorder
                    // setup failure whose applyResult set STOPPED, so the whole sequence restarts
                    // with fresh counters.
                    recordCountdownLeft = recordingCountdown;
                    beforeCountdownLeft = beforeRecordingCountdown;
                    startPressed = false;
                    volumeWarning = false;

                    return getFirstRunState();
                }
            } else {
                // Only requests the stop; waitForRecordingToStop follows with a pause before
                // playback.
                stopRecording();

                // Set before the FAIL check, so a resume after this point replays the recording.
                recordingComplete = true;

                if (getSystemResult().equals(TestResult.TestExecutionResult.FAIL)) {
                    setResults(getContext().getString(R.string.record_test_hardware_error));
                    setSystemResult(TestResult.TestExecutionResult.FAIL);

                    return null;
                }

                return new TestState(RecordTest.this, "WAIT_FOR_RECORDING_TO_STOP", "waitForRecordingToStop");
            }
        } else {
            return new TestState(RecordTest.this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
        }
    }

    /**
     * After a stop request it forces STOPPED and pauses 1000 before startPlaying opens the file
     * the recording task writes. A recorder still RUNNING gets another stop request and a recheck
     * after 100.
     */
    public TestState waitForRecordingToStop() {
        if (recordState == TransportState.STOPPING) {
            recordState = TransportState.STOPPED;

            return new TimerTestState(RecordTest.this, "WAIT_FOR_RECORDING_TO_STOP", "waitForRecordingToStop", 1000);
        } else if (recordState == TransportState.RUNNING) {
            stopRecording();

            return new TimerTestState(RecordTest.this, "WAIT_FOR_RECORDING_TO_STOP", "waitForRecordingToStop", 100);
        } else {
            return new TestState(RecordTest.this, "startPlaying", "startPlaying");
        }
    }

    /**
     * Starts playback of the finished recording and decides when PASS is reported. An existing
     * system or local FAIL skips PASS, passDelayMs 0 sets it now, and a positive delay sets it
     * later from a one-shot executor. The INCOMPLETE left by a "warn" low volume does not block
     * PASS. Without a finished recording the run restarts.
     */
    public TestState startPlaying() {
        if (recordingComplete) {
            // Keeps the low-volume text already in the result and appends the playback line below
            // it.
            if(volumeWarning)
                setResults(new StringBuilder(getResultString()).append("<br>").append(getContext().getString(R.string.record_test_playback)).toString());
            else
                setResults(getContext().getString(R.string.record_test_playback));

            recordInterface.play();

            if (getSystemResult() == TestResult.TestExecutionResult.FAIL || localResult == TestResult.TestExecutionResult.FAIL) {
                return new TestState(RecordTest.this, "WAIT_FOR_PASS_FAIL", "waitForPassFail");
            } else if(passDelayMs == 0) {
                setSystemResult(TestResult.TestExecutionResult.PASS);
            }
            else if( passDelayMs > 0 ) {
                // Report the pass only after the configured delay
                ScheduledExecutorService passExecutor = Executors.newSingleThreadScheduledExecutor();
                passExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                setSystemResult(TestResult.TestExecutionResult.PASS);
                            }
                        }, passDelayMs, TimeUnit.MILLISECONDS);
                // shutdown only refuses new tasks; the already scheduled PASS still runs after the
                // delay, then the thread ends.
                passExecutor.shutdown();
            }

            return new TestState(RecordTest.this, "WAIT_FOR_PASS_FAIL", "waitForPassFail");
        } else {
            return getFirstRunState();
        }
    }

    /**
     * Polls with delay 250 while playback continues. It sets PASS once the playback task has left
     * localResult at PASS and no FAIL is set. A plug status change stops playback and moves to the
     * failing state.
     */
    public TestState waitForPassFail() {
        if ((headsetTest && headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) ||
            (!headsetTest && !headsetReceiver.isHeadsetConnected())) {
            if (localResult == TestResult.TestExecutionResult.PASS && getSystemResult() != TestResult.TestExecutionResult.FAIL) {
                setSystemResult(TestResult.TestExecutionResult.PASS);
            }

            return new TimerTestState(RecordTest.this, "WAIT_FOR_PASS_FAIL", "waitForPassFail", 250);
        } else {
            stopPlaying();

            return new TestState(RecordTest.this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
        }
    }

    /**
     * Final failing state: a non-headset test reports the plug error, a headset test the unplug
     * error, each followed by the fail text.
     */
    public TestState failTestOnHeadsetPlugStatusChange() {
        StringBuilder results = new StringBuilder();

        if (!headsetTest) {
            //short plug errors
            results.append(getContext().getString(R.string.record_test_error_headset_plug));
        } else {
            //short unplug errors
            results.append(getContext().getString(R.string.record_test_error_headset_unplug));
        }

        results.append(" - ").append(getContext().getString(R.string.fail_html));

        setResults(results.toString());

        setSystemResult(TestResult.TestExecutionResult.FAIL);

        return null;
    }

    /**
     * Called when the start button is pressed; waitForButtonPush sees the flag on its next poll.
     */
    @Override
    public void onStart() {
        startPressed = true;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.record_test_button);
    }

    /**
     * @return Returns the recordingCountdown argument
     */
    public int getRecordingCountdownArgument() {
        return recordingCountdown;
    }

    public void play() {
        play(false);
    }

    /**
     * Marks playback RUNNING before the task starts, so the task loop and applyPlayResult see it,
     * then runs a new PlaybackTask with the stereo mode as its parameter.
     */
    public void play(boolean loop) {
        loopPlayback = loop;

        playState = TransportState.RUNNING;

        playbackTask = new PlaybackTask();

        // Looping cycles through the stereo modes (both, left, right)
        if (loop) {
            // Starting from 0, successive looping calls give 1, 2, 0, 1, so the first looped pass
            // plays left only; a non-looping call always uses mode 0.
            stereoModeCount = (stereoModeCount + 1) % 3;
        } else {
            stereoModeCount = 0;
        }

        playbackTask.execute(stereoModeCount);
    }

    /**
     * Only a request: the playback loop stops at its next check, and applyPlayResult turns
     * STOPPING into STOPPED.
     */
    public void stopPlaying() {
        playState = TransportState.STOPPING;
    }

    /**
     * True only after RecordingTask.applyResult or a polling state has set STOPPED; STOPPING still
     * counts as unfinished.
     */
    public boolean isRecordingFinished() {
        return recordState == TransportState.STOPPED;
    }

    /**
     * Sets RUNNING before starting the task so the recording loop does not exit on its first
     * check.
     */
    public void record() {
        recordState = TransportState.RUNNING;

        recordingTask = new RecordingTask();

        recordingTask.execute();
    }

    public void stopRecording() {
        recordState = TransportState.STOPPING;
    }

    public TestResult.TestExecutionResult getLocalSystemResult() {
        return localResult;
    }

    public int getStereoModeCount() {
        return stereoModeCount;
    }

    @Override
    public boolean isSuspendable() {
        return true;
    }

    /**
     * record and play are invoked by recordCountDown, startPlaying and resumeTest.
     */
    public interface RecordInterface {
        void record();
        void play();
    }

    /**
     * RUNNING keeps a task's loop going, STOPPING asks it to end, STOPPED means nothing is active.
     */
    enum TransportState {
        STOPPED,
        STOPPING,
        RUNNING}

    class RecordingTask extends AsyncTask<Void, Void, TestResult.TestExecutionResult> {

        @Override
        protected TestResult.TestExecutionResult doInBackground(Void... params) {
            return recordAudio(params);
        }

        /**
         * Passes the recording outcome to applyResult, which also marks recording STOPPED.
         */
        @Override
        protected void onPostExecute(TestResult.TestExecutionResult localResult) {
            applyResult(localResult);
        }

        /**
         * Opens the output file and recorder, then reads buffers until recordState leaves RUNNING.
         * It writes the kept samples to "AudioRecord" with writeShort and counts reads whose mean
         * square reaches lowVolumeThreshold. Setup or read errors release the recorder, close the
         * file, show the hardware error and return FAIL; otherwise the low-volume rule chooses
         * FAIL or INCOMPLETE.
         */
        protected TestResult.TestExecutionResult recordAudio(Void... ignored) {

            DataOutputStream dos = null;

            AudioRecord audioRecord = null;

            short[] buffer;

            // Variables to check if recording level too low
            int soundLevelCount = 0;

            try {
                // MODE_PRIVATE replaces any earlier recording in the same file.
                dos = new DataOutputStream(new BufferedOutputStream(getContext().openFileOutput("AudioRecord", Context.MODE_PRIVATE)));

                // Computed for 44100 Hz stereo 16-bit; a negative error value makes the short
                // array allocation below throw, which lands in the catch and returns FAIL.
                int bufferSize = AudioRecord.getMinBufferSize(
                        44100,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);

                audioRecord = new AudioRecord(getRecordSource().getAudioSource(),
                        getRecordSource().getSampleRateInHz(),
                        getRecordSource().getChannelConfig(),
                        getRecordSource().getAudioFormat(),
                        bufferSize);

                buffer = new short[bufferSize];

                audioRecord.startRecording();
            } catch(Throwable t) {
                if (audioRecord != null) {
                    audioRecord.release();
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Throwable e) {
                    }
                }
                Log.e(getClass().getSimpleName(), t.getMessage());

                setResults(getContext().getString(R.string.record_test_hardware_error));

                return TestResult.TestExecutionResult.FAIL;
            }

            short sdata, pdata;

            try {
                // recordState is checked once per read, so the read in progress completes before
                // the loop exits.
                while (recordState == TransportState.RUNNING) {
                    int bufferReadResult = 0;

                    // The count can be below the buffer length, and only that many shorts are
                    // used. A negative error code skips the loops below, and the division then
                    // gives a value that does not reach a positive threshold.
                    bufferReadResult = audioRecord.read(buffer, 0, buffer.length);

                    // Calculate average signal strength
                    double soundLevel = 0;

                    // BOTH keeps every short; LEFT keeps even indices and the other side odd ones,
                    // since stereo frames interleave left first.
                    if (getRecordSource().getRecordSourceSide().equals(RecordSource.RecordSourceSide.BOTH)) {
                        for (int i = 0; i < bufferReadResult; i++) {
                            dos.writeShort(buffer[i]);

                            sdata = buffer[i];
                            pdata = buffer[i];
                            // short times short is computed as int, where 32768 squared still
                            // fits, and the sum accumulates in a double.
                            soundLevel += sdata * pdata;
                        }
                    }
                    else if(getRecordSource().getRecordSourceSide().equals(RecordSource.RecordSourceSide.LEFT)) {
                        for (int i = 0; i < bufferReadResult / 2; i++) {
                            dos.writeShort(buffer[i * 2]);                      // Taking out the right side

                            sdata = buffer[i * 2];
                            pdata = buffer[i * 2];
                            soundLevel += sdata * pdata;
                        }
                    }
                    else {
                        for (int i = 0; i < bufferReadResult / 2; i++) {
                            dos.writeShort(buffer[i * 2 + 1]);                  // Taking out the left side

                            sdata = buffer[i * 2 + 1];
                            pdata = buffer[i * 2 + 1];
                            soundLevel += sdata * pdata;
                        }
                    }

                    // One side sums every second short: i runs over 0, 1, 2... below half the count.
                    soundLevel /= getRecordSource().getRecordSourceSide().equals(RecordSource.RecordSourceSide.BOTH)
                            ? bufferReadResult : bufferReadResult / 2;

                    // Example: BOTH with the four shorts 1000, -1000, 2000 and 0 gives (1e6 + 1e6
                    // + 4e6 + 0) / 4 = 1.5e6, which reaches the default 1e6 threshold. A read of 0
                    // shorts gives 0/0 = NaN, which is never counted.
                    Log.i(getClass().getSimpleName(),"Amplitude="+soundLevel);
                    // Counts loud reads, not loud samples; fewer than 3 over the whole recording
                    // counts as too quiet below.
                    if(soundLevel >= lowVolumeThreshold)
                        soundLevelCount++;
                }

                audioRecord.stop();
                audioRecord.release();

                // The file is closed before returning, so its data is complete when PlaybackTask
                // opens it.
                dos.close();

                // If the operator is in Audit Mode, ignore failure conditions on quiet audio

                if ("fail".equalsIgnoreCase(lowVolumeMode) && soundLevelCount < 3 && !isOperatorAuditTest()) {
                    // If record level too low, set results for user and return FAIL
                    setResults(getContext().getString(R.string.record_test_volume_error));

                    volumeWarning = true;

                    return TestResult.TestExecutionResult.FAIL;
                } else if ("warn".equalsIgnoreCase(lowVolumeMode) && soundLevelCount < 3 && !isOperatorAuditTest()) {
                    setResults(getContext().getString(R.string.record_test_volume_error));

                    volumeWarning = true;

                    return TestResult.TestExecutionResult.INCOMPLETE;
                }

                // Otherwise don't adjust state
                return TestResult.TestExecutionResult.INCOMPLETE;
            } catch(Throwable t) {
                // audioRecord and dos are non-null here because the setup try completed.
                audioRecord.release();
                try {
                    dos.close();
                } catch (Throwable e) {
                }
                Log.e(getClass().getSimpleName(), t.getMessage());

                setResults(getContext().getString(R.string.record_test_hardware_error));

                return TestResult.TestExecutionResult.FAIL;
            }
        }

        /**
         * Runs from onPostExecute after the loop ended; replacing localResult discards any earlier
         * playback result.
         */
        protected void applyResult(TestResult.TestExecutionResult localResult)
        {
            RecordTest.this.localResult = localResult;
            recordState = TransportState.STOPPED;
        }
    }

    /**
     * Plays the recording once per execution, with the stereo mode as its single parameter;
     * applyPlayResult then decides whether to play again.
     */
    class PlaybackTask extends AsyncTask<Integer, Void, TestResult.TestExecutionResult> {
        @Override
        protected TestResult.TestExecutionResult doInBackground(Integer... params) {
            return playAudio(params);
        }

        @Override
        protected void onPostExecute(TestResult.TestExecutionResult localResult) {
            applyPlayResult(localResult);
        }

        /**
         * Streams the 16-bit samples from "AudioRecord", or the bundled white noise in the
         * WhiteNoise audit mode, into a mono AudioTrack whose left and right gains select the
         * channel. It returns PASS when playback ends by end of data or a stop with no error and
         * no system FAIL; any exception gives FAIL.
         */
        protected TestResult.TestExecutionResult playAudio(Integer... params) {
            short sData;
            int result = 0;

            //audiotrack will need data to do the work of playing
            int bufferSize = AudioTrack.getMinBufferSize(44100,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_16BIT);

            // getMinBufferSize returns bytes, so each write carries bufferSize / 4 shorts, half of
            // bufferSize in bytes.
            short[] buffer = new short[bufferSize / 4];

            AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);

            DataInputStream dis = null;

            try {
                //read in the recorded data (or white noise in audit mode) for the audio track
                if(isOperatorAuditTest() && getAuditMode().equals("WhiteNoise"))
                    dis = new DataInputStream(new BufferedInputStream(getContext().getResources().openRawResource(R.raw.white_noise)));
                else
                    dis = new DataInputStream(new BufferedInputStream(getContext().openFileInput("AudioRecord")));

                // Default - both channels
                int leftChannelVolume = 1;
                // Channel factors of 0 or 1, multiplied by volumeLevel below; NoSound and
                // MuteBothChannels zero both, and the single mute modes zero one side.
                int rightChannelVolume = 1;

                // Mute both channels
                if(isOperatorAuditTest() && (getAuditMode().equals("NoSound") || getAuditMode().equals("MuteBothChannels"))) {
                    leftChannelVolume = 0;
                    rightChannelVolume = 0;
                }
                else if(isOperatorAuditTest() && getAuditMode().equals("MuteLeftChannel")) {
                    leftChannelVolume = 0;
                    rightChannelVolume = 1;
                }
                else if(isOperatorAuditTest() && getAuditMode().equals("MuteRightChannel")) {
                    leftChannelVolume = 1;
                    rightChannelVolume = 0;
                }

                // White noise ignores stereo mode and channel mutes and plays both sides at 0.025
                // of maximum.
                if(isOperatorAuditTest() && getAuditMode().equals("WhiteNoise"))
                    at.setStereoVolume(0.025f * AudioTrack.getMaxVolume(), 0.025f * AudioTrack.getMaxVolume());
                else {
                    // Mode 0 applies both channel factors, mode 1 plays left only and mode 2 right
                    // only, unless SwitchChannels swaps them. Example with volumeLevel 0.75 and a
                    // maximum of 1.0: mode 1 gives left 0.75 and right 0, and under
                    // MuteLeftChannel mode 1 is silent.
                    if (params[0] == 0) {
                        at.setStereoVolume(leftChannelVolume * volumeLevel * AudioTrack.getMaxVolume(), rightChannelVolume * volumeLevel * AudioTrack.getMaxVolume());
                    } else if (params[0] == 1) {
                        // In "Switch Channels" mode play the opposite channel
                        if (isOperatorAuditTest() && getAuditMode().equals("SwitchChannels")) {
                            at.setStereoVolume(0.0f * AudioTrack.getMaxVolume(), volumeLevel * AudioTrack.getMaxVolume());
                        } else {
                            at.setStereoVolume(leftChannelVolume * volumeLevel * AudioTrack.getMaxVolume(), 0.0f * AudioTrack.getMaxVolume());
                        }
                    } else if (params[0] == 2) {
                        // In "Switch Channels" mode play the opposite channel
                        if (isOperatorAuditTest() && getAuditMode().equals("SwitchChannels")) {
                            at.setStereoVolume(volumeLevel * AudioTrack.getMaxVolume(), 0.0f * AudioTrack.getMaxVolume());
                        } else {
                            at.setStereoVolume(0.0f * AudioTrack.getMaxVolume(), rightChannelVolume * volumeLevel * AudioTrack.getMaxVolume());
                        }
                    }
                }

                at.play();

                //loop to continually read the specified number of bytes
                while (playState.equals(TransportState.RUNNING) && dis.available() > 0) {
                    // Fills up to buffer.length shorts, or fewer when the input runs out, then
                    // writes only the filled count.
                    int i = 0;

                    // readShort reads big-endian, matching writeShort in recordAudio.
                    while (dis.available() > 0 && i < buffer.length) {
                        sData = dis.readShort();

                        buffer[i] = sData;

                        i++;
                    }

                    at.write(buffer, 0, i);
                }

                at.stop();

                dis.close();

                // If the system result has failed
                if (getSystemResult().equals(TestResult.TestExecutionResult.FAIL)) {
                    // A system FAIL set while playing turns this playback into FAIL.
                    result = 1;
                }
            } catch (Throwable t) {
                Log.e(getClass().getSimpleName(), "Playback Failed: " + t.getMessage());
                result = 1;
            } finally {
                // Runs on every path; dis may already be closed, and exceptions from closing it
                // are ignored.
                at.release();
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Throwable ignored) {
                    }
                }
            }

            if(result == 0)
                return TestResult.TestExecutionResult.PASS;

            return TestResult.TestExecutionResult.FAIL;
        }

        protected void applyPlayResult(TestResult.TestExecutionResult result)
        {
            // Operator precedence reads this as (mode 0 and local result still INCOMPLETE) or
            // playback FAIL. A failed playback always overwrites localResult, while a pass only
            // fills an INCOMPLETE result after a both-channel pass. localResult here is the outer
            // field, not the parameter.
            if(stereoModeCount == 0 && localResult.equals(TestResult.TestExecutionResult.INCOMPLETE) || result.equals(TestResult.TestExecutionResult.FAIL))
                localResult = result;

            // A passing playback still RUNNING plays again, so playback repeats until stopPlaying.
            // A failure while RUNNING requests a stop, leaving STOPPING for the polling states to
            // clear.
            if ((playState == TransportState.RUNNING) && (result.equals(TestResult.TestExecutionResult.PASS))) {
                play(loopPlayback);
            } else if (playState == TransportState.STOPPING) {
                playState = TransportState.STOPPED;
            } else {
                stopPlaying();
            }
        }
    }
}

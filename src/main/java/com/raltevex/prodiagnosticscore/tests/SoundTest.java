/*
 * Plays a bundled audio clip through either the loudspeaker or the earpiece stream, and decides
 * pass or fail from playback and headset state. setup sets the AudioManager mode, speakerphone and
 * stream volume, prepares a MediaPlayer and registers a headset receiver, and teardown undoes all
 * three. The run is a chain of TestState steps whose string method names match the public methods
 * here: headset check, preparation, then waiting for the start button. After that comes either a
 * playSound loop polled every 250 ms or, in operator audit mode, a timed fake play followed by
 * headset monitoring. Plugging in a headset at any waiting step sends the chain back to the
 * headset check.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.framework.log.Logger.Level.ERROR;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract public class SoundTest extends StartButtonTest implements ButtonTestActivity.KeyPressListener, StartButtonTestActivity.StartButtonInterface {

	public static final String VOLUME_ARGUMENT = "volume";
	public static final String WAIT_BUTTON_PUSH_ARGUMENT = "waitPushStart";
	public static final String ENABLE_PASS_DELAY_ARGUMENT = "enablePassDelay";

	/**
	 * Created in setup and released in teardown; subclasses read its playback position while it
	 * plays.
	 */
	protected MediaPlayer mediaPlayer;
	protected DeviceDescriptor descriptor;
	
	/**
	 * Set by onStart, or at once in prepareForSoundPlay when no button push is required;
	 * waitForButtonPush polls it.
	 */
	private boolean startPressed;
	/**
	 * When true, the music stream is used with speakerphone on; otherwise the voice call stream is
	 * used. It must be set before the volume argument arrives, because clamping applies only in
	 * loudspeaker mode.
	 */
	private boolean loudspeaker;
	/**
	 * Saved in setup so teardown can put the mode back.
	 */
	private int previousAudioMode;
	/**
	 * Fraction from 0 to 1 of the stream maximum, taken from the volume argument's percent value.
	 */
	private float volume;
	private AudioManager audioManager;
	private int fileResourceId;
	private boolean waitForButtonPush;
	/**
	 * True between suspendTest and resumeTest, and keeps playSound from restarting playback.
	 */
	private boolean suspended;
	private HeadsetPlugBroadcastReceiver headsetReceiver;
	/**
	 * Milliseconds between starting playback and reporting PASS; 0 passes at once.
	 */
	private int passDelay;
	/**
	 * Holds the scheduled delayed PASS so teardown or a headset plug can cancel it.
	 */
	private ScheduledExecutorService passDelayExecutor;
	
	/**
	 * Disables the start button, picks the mono clip and sets no pass delay. Subclasses that call
	 * super.init first can then replace the clip.
	 */
	@Override
	public void init() {
		super.init();
		descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		setStartButtonState(false);
        setFileResourceId(R.raw.mono);
        passDelay = 0;
	}
	
	public void setLoudspeaker(boolean loudspeaker) {
		this.loudspeaker = loudspeaker;
	}
	
	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return StartButtonTestActivity.class;
	}

	@Override
	public void setup() {
		super.setup();
		// Flags are reset on each setup so a rerun starts not pressed and not suspended.
		startPressed = false;
		suspended = false;
		
		setStartButtonState(false);
		
		setResults(getContext().getString(R.string.sound_test_test_preparing));
		audioManager = (android.media.AudioManager) getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// Saved before any change so teardown can restore it.
			previousAudioMode = audioManager.getMode();

			audioManager.setMode(descriptor.getAudioMode());
			audioManager.setSpeakerphoneOn(loudspeaker);
			// Volume is scaled to the chosen stream's maximum and truncated; for example, a
			// maximum of 15 with volume 0.7 gives level 10.
			if(loudspeaker){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), 0);
			}
			else{
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						(int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * volume), 0);
			}
		} else {
			// Setup goes on without audio control; prepareForSoundPlay later fails the test
			// because audioManager stays null.
			logger.log(ERROR, "Audio manager is null");
		}
				
        mediaPlayer = new MediaPlayer();
        if(loudspeaker){
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);}
        else{
        	mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
			// This local name shadows the device descriptor field inside the try block; the raw
			// file descriptor is closed once the player has been given its offset and length.
			AssetFileDescriptor descriptor = getContext().getResources().openRawResourceFd(getFileResourceId());
			mediaPlayer.setDataSource( descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength() );
			descriptor.close();
		} catch (IllegalArgumentException | IllegalStateException | IOException e1) {
			logger.log(ERROR, e1);
		}
        mediaPlayer.setLooping(false);
        try {
			// Prepares synchronously, so the clip duration is available before the run starts; the
			// audit path uses it.
			mediaPlayer.prepare();
		} catch (IllegalStateException | IOException e) {
			logger.log(ERROR, e);
		} 
        
        headsetReceiver = new HeadsetPlugBroadcastReceiver();
        // Registered on the application context; teardown unregisters the same receiver from that
        // context.
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(headsetReceiver, headsetReceiver.getIntentFilter());
        
	}
	
	/**
	 * Volume is clamped to the descriptor's loudspeaker maximum only if loudspeaker is already
	 * set. For example, 90 percent with a maximum of 70 gives 0.7, while earpiece mode keeps 0.9.
	 * Names not handled here go to the superclass.
	 */
	@Override
	public boolean setArgument(Argument argument) {
		switch (argument.getName()) {
		case VOLUME_ARGUMENT:
			if(loudspeaker){
				int value = Argument.getPercentValue(argument.getValue());
				if(value > descriptor.getMaximumLoudSpeakerVolumeLevel()) value = descriptor.getMaximumLoudSpeakerVolumeLevel();
				volume = value / 100f;	
			}
			else{
				volume = Argument.getPercentValue(argument.getValue()) / 100f;
			}
			
			return true;
		case WAIT_BUTTON_PUSH_ARGUMENT:
			waitForButtonPush = Argument.getBooleanValue(argument.getValue());
			return true;
		// Read as a whole number of milliseconds.
		case ENABLE_PASS_DELAY_ARGUMENT: {passDelay = Argument.getIntegerValue(argument.getValue());
			return true;
		}
		}
		
		return super.setArgument(argument);
	}

	/**
	 * A pending delayed PASS is cancelled first so no result arrives after teardown. stop can
	 * throw an IllegalStateException in some player states, so the error is logged and release
	 * still runs.
	 */
	@Override
	public void teardown() {
		cancelPassDelay();

		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				logger.log(ERROR, e);
			}
			mediaPlayer.release();
		}

		if (audioManager != null) {
			audioManager.setMode(previousAudioMode);
			// Speakerphone is switched off whichever mode the run used.
			audioManager.setSpeakerphoneOn(false);
			audioManager.abandonAudioFocus(null);
			audioManager = null;
		}
		
		ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(headsetReceiver);
	}
	
	@Override
	public TestState getPreconditionState() {
		return new TestState(this, "ENSURE_VOLUME_LEVEL", "ensureVolumeLevel");
	}
	
	/**
	 * Retries every 250 ms until the music stream reports the target level, then waits the
	 * descriptor's audio prepare time before doNothing, which returns no next state. The check
	 * always uses the music stream, even in earpiece mode, and is skipped entirely when
	 * audioManager is null.
	 */
	public TestState ensureVolumeLevel() {
		
		if (audioManager != null) {
			int level = (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume);
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != level) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
				return new TimerTestState(this, "ENSURE_VOLUME_LEVEL", "ensureVolumeLevel", 250);
			}
		}
		
		return new TimerTestState(this, "DO_NOTHING", "doNothing", descriptor.getAudioPrepareTime());
	}
	
	public int getFileResourceId() {
		return fileResourceId;
	}

	public void setFileResourceId(int fileResourceId) {
		this.fileResourceId = fileResourceId;
	}

	public TestState doNothing() {
		return null;
	}

	/**
	 * shutdownNow drops the scheduled PASS task if it has not run yet.
	 */
	private void cancelPassDelay() {
		if (passDelayExecutor != null) {
			passDelayExecutor.shutdownNow();
			passDelayExecutor = null;
		}
	}
	
	@Override
	public boolean isSuspendable() {
		return true;
	}
	
	/**
	 * Pausing here lets a later playSound poll resume playback once resumeTest clears the flag.
	 */
	@Override
	public void suspendTest() {
		super.suspendTest();
		suspended = true;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
				logger.log(ERROR, e);
			}
		}
	}
	
	@Override
	public void resumeTest() {
		super.resumeTest();
		suspended = false;
	}
	
	@Override
	public TestState getFirstRunState() {

		return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus");
	}

	/**
	 * While a headset is connected, shows the unplug prompt and checks again every 250 ms.
	 */
	public TestState verifyHeadsetPlugStatus() {
		
		if (!headsetReceiver.isHeadsetConnected()) {
			return new TestState(this, "PREPARE_FOR_SOUND_PLAY", "prepareForSoundPlay");
		} else {
			setResults(getContext().getString(R.string.headset_unplug_test_description));
			return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
		}
	}

	/**
	 * Fails at once if setup could not get a player or an audio manager. Otherwise it either
	 * enables the start button or marks start as pressed, so that waitForButtonPush goes ahead on
	 * its first call.
	 */
	public TestState prepareForSoundPlay() {
				
		if (mediaPlayer != null && audioManager != null) {
			
			if (headsetReceiver.isHeadsetConnected()) {
				return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus");
			}
			if (waitForButtonPush) {
				setStartButtonState(true);
			} else {
				startPressed = true;
			}

			return new TestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");
		} else {
			setResults(getContext().getString(R.string.could_not_open_audio_file));
			setSystemResult(TestResult.TestExecutionResult.FAIL);
			return null;
		}		
	}
	
	/**
	 * Polls every 100 ms until start is pressed. In operator audit mode nothing is played, and
	 * playFakeSound runs after the clip's duration in ms. Otherwise playback starts and PASS is
	 * set now when passDelay is 0, after passDelay ms when it is positive, and not here at all
	 * when it is negative.
	 */
	public TestState waitForButtonPush() {

		if (headsetReceiver.isHeadsetConnected()) {
			return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus");
		} else {
			if (startPressed) {
				if(isOperatorAuditTest()){
					setResults(getContext().getString(R.string.sound_test_playing_audio_sample));
					return new TimerTestState(this, "PLAY_FAKE_SOUND", "playFakeSound", mediaPlayer.getDuration());
				}
				else{	
				try {
					mediaPlayer.start();
					
					if(passDelay == 0){
							setSystemResult(TestResult.TestExecutionResult.PASS);
					} else if (this.passDelay > 0) {
						passDelayExecutor = Executors.newSingleThreadScheduledExecutor();
						passDelayExecutor.schedule(new Runnable() {
							@Override
							public void run() {
								setSystemResult(TestResult.TestExecutionResult.PASS);
							}
						}, passDelay, TimeUnit.MILLISECONDS);
						// shutdown only blocks new submissions; the already scheduled PASS still
						// fires unless shutdownNow cancels it.
						passDelayExecutor.shutdown();
					}

				} catch (IllegalStateException e) {
					logger.log(ERROR, e);
					setResults(getContext().getString(R.string.sound_test_audio_file_error));
					setSystemResult(TestResult.TestExecutionResult.FAIL);
					return null;
				}
				return new TimerTestState(this, "PLAY_SOUND", "playSound", 100);
			}
			}
			else {
				setResults(getContext().getString(R.string.sound_test_press_start));
				return new TimerTestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush", 100);
			}
		}
	}

	/**
	 * Plugging in a headset during playback cancels a pending delayed PASS and sets FAIL, even if
	 * PASS was already reported. Because looping is off, the clip restarts whenever a 250 ms poll
	 * finds it stopped, unless the test is suspended.
	 */
	public TestState playSound() {

		if (headsetReceiver.isHeadsetConnected()) {
			cancelPassDelay();
			setResults(getContext().getString(R.string.headset_plug_fail_after_pass));
			setSystemResult(TestResult.TestExecutionResult.FAIL);
			return null;
		} else {
			setResults(getContext().getString(R.string.sound_test_playing_audio_sample));
			if (mediaPlayer.isPlaying() == false && !suspended) {
				try {
					mediaPlayer.start();
				} catch (IllegalStateException e) {
					logger.log(ERROR, e);
					setResults(getContext().getString(R.string.sound_test_audio_file_error));
					setSystemResult(TestResult.TestExecutionResult.FAIL);
					return null;
				}
			}
			return new TimerTestState(this, "PLAY_SOUND", "playSound", 250);
		}
	}
	
	/**
	 * Sets PASS without playing anything, then keeps watching the headset.
	 */
	public TestState playFakeSound(){
		setSystemResult(TestResult.TestExecutionResult.PASS);
		return new TestState(this, "MONITOR_HEADSET_ON_AUDIT", "monitorHeadsetOnAudit" );
	}
	
	/**
	 * Checks every 100 ms; a connected headset restarts the chain at the headset check.
	 */
	public TestState monitorHeadsetOnAudit(){
		if (headsetReceiver.isHeadsetConnected()) {
			return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus");
		}
		return new TimerTestState(this, "MONITOR_HEADSET_ON_AUDIT", "monitorHeadsetOnAudit", 100 );
		}

	/**
	 * All three key callbacks return true only for volume up and volume down, so they treat those
	 * keys the same way.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
	}

	@Override
	public boolean onKeyPress(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
	}

	/**
	 * Start button callback; the next waitForButtonPush poll picks it up.
	 */
	@Override
	public void onStart() {
		startPressed = true;
	}
	

	@Override
	public String getButtonString() {
		return getContext().getString(R.string.sound_test_button);
	}
	
	@Override
	public boolean supportsOperatorAuditTesting() {
		return true;
	}

}

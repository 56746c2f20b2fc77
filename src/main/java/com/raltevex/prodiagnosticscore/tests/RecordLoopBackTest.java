/*
 * Runs an audio loopback check: it plays bundled tones on the loudspeaker or earpiece stream while
 * a background task records from a microphone source into a private file, then compares each
 * recording against the decoded source tone. setup fixes audio mode, volume and the headset
 * receiver and prepares the player, and teardown undoes them. The test then moves through state
 * methods, each returning the next state: plug check, optional start-button wait, record, play,
 * wait for playback, wait for the recorder to stop, analyse, and back to record until every sound
 * is used. The state field and soundIndex are shared between those methods and the recording task.
 * A subclass must set the RecordInterface before recording starts, since record and play are
 * reached only through it.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.audiofx.AutomaticGainControl;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test.TestSupport;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger.Level;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.AudioAnalysis;
import com.raltevex.prodiagnosticscore.utils.AudioAnalysisSettings;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.MediaDecoder;
import com.raltevex.prodiagnosticscore.utils.RecordSource;
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;
import com.raltevex.prodiagnosticscore.visualcontrol.RecordLoopBackTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Superclass for tests that records audio in loopback to analyze the results.
 *
 */
@TargetApi(16)
public abstract class RecordLoopBackTest extends
		StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

	/**
	 * Built in init by initAudioSettings. It supplies the tone resource IDs, the tolerance and the
	 * recorder buffer parameters.
	 */
	AudioAnalysisSettings analysisSettings;
	/**
	 * The task loops while RUNNING; stopRecording asks for STOPPING; the task sets STOPPED once it
	 * has finished, and waitForRecordingToStop polls for it.
	 */
	enum RecordState { STOPPED, STOPPING, RUNNING }
	private RecordState state;
	private MediaPlayer mediaPlayer;
	/**
	 * Set by the player's completion listener and cleared just before each play, so
	 * waitForRecordingComplete only sees the current sound finish.
	 */
	private boolean playbackComplete;
	/**
	 * Decides whether a gain control is attached to the recorder and whether playback starts at
	 * once or after 250 ms.
	 */
	boolean agcAvailable;
	/**
	 * Holds one analysis per sound, taken once it passes or runs out of retries; reportResults
	 * counts these.
	 */
	private List<AudioAnalysis> analyses;
	private AudioManager audioManager;
	private int originalAudioMode;
	private boolean loudspeaker;
	/**
	 * Index of the current tone; it also names the recording file, so sound 2 is written to and
	 * read from "AudioRecord2".
	 */
	private int soundIndex;
	/**
	 * Reset only in setup, not per sound, so the whole run allows two retries in total across all
	 * sounds.
	 */
	private int retryCount;
	private HeadsetPlugBroadcastReceiver headsetReceiver;
	/**
	 * Picks which plug condition the checks require; setup sets it to false.
	 */
	private boolean expectHeadset;
	/**
	 * Comes from the "waitPushStart" argument and routes the plug check through the start-button
	 * wait.
	 */
	private boolean waitForPush;
	private boolean startButtonPushed;

	/**
	 * The recording loop queries this on every buffer for the source side; its rate, channel and
	 * format also build the AudioRecord.
	 */
	public abstract RecordSource getRecordSource();
	public abstract String formatPassResultsString(int peak, int magnitude, double thd);

	/**
	 * The state methods call record and play only through this interface, and this class has
	 * public methods of the same shape.
	 */
	public interface RecordInterface {
		void record();
		void play();
	}

	private RecordInterface recordInterface;
	
	/**
	 * AGC availability is read once here and reused by both the state flow and the recording task.
	 */
	@Override
	public void init() {
		super.init();
		setDescription(R.string.record_loopback_test_description);
		agcAvailable = AutomaticGainControl.isAvailable();
		initAudioSettings();
        setStartButtonState(false);
	}

	/**
	 * @param loudspeaker if true, use the loudspeaker audio stream
	 */
	public void setLoudspeaker(boolean loudspeaker) {
		this.loudspeaker = loudspeaker;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return RecordLoopBackTestActivity.class;
	}

	/**
	 * Resets the per-run counters and the results list, so a rerun starts again from the first
	 * sound with no retries used.
	 */
	@Override
	public void setup() {
		super.setup();
		state = RecordState.STOPPED;
		startButtonPushed = false;
		soundIndex = 0;
		retryCount = 0;
		analyses = new ArrayList<AudioAnalysis>();
		
		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		if (audioManager != null) {
			this.originalAudioMode = audioManager.getMode();
		}

		// The null check above only guards reading the original mode; this line and the volume
		// calls use audioManager unconditionally.
		audioManager.setMode(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getAudioMode());

		audioManager.setSpeakerphoneOn(loudspeaker);

		expectHeadset = false;
		
        setStartButtonState(false);

		// Volume is the scale factor times the stream maximum, truncated: with a maximum of 15,
		// the 0.4 loudspeaker factor gives (int) 6.0 = 6, while the 1.0 receiver factor gives full
		// volume.
		if (this.loudspeaker) {
			int smax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (analysisSettings.getVolumeScaleFactorLoudSpeaker() * smax), 0);

		} else {
			int smax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					(int) (analysisSettings.getVolumeScaleFactorReceiverSpeaker() * smax), 0);
		}
		
    	// Registered on the application context, and teardown unregisters it on that same context.
    	headsetReceiver = new HeadsetPlugBroadcastReceiver();
    	Context context = ProDiagnosticsCore.getInstance().getApplicationContext();
    	context.registerReceiver(headsetReceiver, headsetReceiver.getIntentFilter());
		
		mediaPlayer = new MediaPlayer();
		if (loudspeaker) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				playbackComplete = true;
			}
		});

		// Prepares the first tone early; playIndexedSound prepares the current tone again before
		// every play.
		this.soundIndex = 0;
		prepareSound(getContext().getResources().openRawResourceFd(this.analysisSettings.getResourceID(this.soundIndex)));
	}
	
	@Override
	public boolean setArgument(Argument argument) {
		if (argument.getName().equals("waitPushStart"))
		{
			waitForPush = Argument.getBooleanValue(argument.getValue());
			return true;
		}
		else
		{
			return super.setArgument(argument);
		}
	}

	/**
	 * stopRecording only sets a flag, so the recording task may still be running when the player
	 * is released here.
	 */
	@Override
	public void teardown() {
		this.stopRecording();
		Context context = ProDiagnosticsCore.getInstance().getApplicationContext();
		context.unregisterReceiver(headsetReceiver);
		if (mediaPlayer != null) {
			// stop throws IllegalStateException when the player was never prepared or started; it
			// is logged, and release still runs.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException ex) {
				logger.log(Level.ERROR, ex);
			} 
			mediaPlayer.release();
		}
		if (audioManager != null) {
			audioManager.setMode(this.originalAudioMode);
			audioManager.setSpeakerphoneOn(false);
			audioManager.abandonAudioFocus(null);
			audioManager = null;
		}

	}
	
	public RecordInterface getRecordInterface() {
		return recordInterface;
	}

	/** 
	 * Subclasses set in the test implementation.
	 * 
	 * @param recordInterface the RecordInterface.
	 */
	public void setRecordInterface(RecordInterface recordInterface) {
		this.recordInterface = recordInterface;
	}
	
    /**
     * Creates the audio analysis settings with their default values.
     */
    public void initAudioSettings() {
        analysisSettings = new AudioAnalysisSettings();

        analysisSettings.setLowCutoffFrequency(300); 
        analysisSettings.setHighCutoffFrequency(20000);
        analysisSettings.setSampleFreq(44100);
        analysisSettings.setTolerance(10);
        analysisSettings.setVolumeScaleFactorLoudSpeaker(0.4f);
        analysisSettings.setVolumeScaleFactorReceiverSpeaker(1.0f);
        analysisSettings.setPeakSearchCount(25);

    }

    /**
     * Each step logs its own exceptions instead of throwing, so a failed data source leaves the
     * player unprepared. The descriptor is closed after setDataSource and before prepare.
     */
    private void prepareSound(AssetFileDescriptor afd) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
		} catch (IllegalArgumentException e) {
			logger.log(Level.ERROR, e);
		} catch (IllegalStateException e) {
			logger.log(Level.ERROR, e);
		} catch (IOException e) {
			logger.log(Level.ERROR, e);
		}

		try {
			afd.close();
		} catch (IOException e) {
			logger.log(Level.ERROR, e);
		}

		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			logger.log(Level.ERROR, e);
		} catch (IOException e) {
			logger.log(Level.ERROR, e);
		}
    }
	
	@Override
	public TestState getFirstRunState() {
		return new TestState(this, "VERIFY_HEADSET_PLUG_STATUS", "verifyHeadsetPlugStatus");
	}
	
	/**
	 * Pausing can throw on a player that is not started; this is logged and the suspend still
	 * completes.
	 */
	@Override
	public void suspendTest() {
		super.suspendTest();
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException ex) {
				logger.log(Level.ERROR, ex);
			}
		}
	}
	
	/**
	 * Polls every 250 ms with a hint message until the plug state matches expectHeadset. If a
	 * headset is expected and no push is needed, the flow goes straight to playIndexedSound
	 * without calling startRecording.
	 */
	public TestState verifyHeadsetPlugStatus() {
		if (expectHeadset) {
			if (!headsetReceiver.isHeadsetConnected() || !headsetReceiver.isMicrophoneSupported()) {
				if (!headsetReceiver.isHeadsetConnected()) {
					this.setResults(getContext().getString(R.string.headset_plug_test_description));
				}
				else if (!headsetReceiver.isMicrophoneSupported()) {
					this.setResults(getContext().getString(R.string.headset_over_headphones_required_description));
				}
				return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
			}
			else {
				if (waitForPush) {
					setStartButtonState(true);
					return new TestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");					
				}
				else {
					return new TimerTestState(this, "PLAY_INDEXED_SOUND", "playIndexedSound", 500);
				}
			}
		}
		else {
			if (!headsetReceiver.isHeadsetConnected()) {
				if (waitForPush) {
					setStartButtonState(true);
					return new TestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");					
				}
				else {
					return new TestState(this, "START_RECORDING", "startRecording");
				}
			}
			else {
				this.setResults(getContext().getString(R.string.headset_unplug_test_description));
				return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
			}
		}
	}

	/**
	 * Polls every 100 ms until onStart sets the flag.
	 */
	public TestState waitForButtonPush() {
		if (startButtonPushed) {
			return new TestState(this, "START_RECORDING", "startRecording");
		}
		else {
			this.setResults(this.getContext().getString(R.string.record_loopback_test_instructions));
			return new TimerTestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush", 100);
		}
	}
	
	/**
	 * Checks the plug state again so a plug change during the run fails the test. The loop ends
	 * when soundIndex reaches the resource count: results are reported, and the null return ends
	 * the test.
	 */
	public TestState startRecording() {
		if ((expectHeadset && headsetReceiver.isHeadsetConnected()
				&& headsetReceiver.isMicrophoneSupported()) ||
				(!expectHeadset && !headsetReceiver.isHeadsetConnected())) {
			if (this.soundIndex < analysisSettings.getResourceIDs().length) {
				this.recordInterface.record();
				this.setResults(this.getContext().getString(
						R.string.record_loopback_test_recording));
				
				// Without AGC, a 250 ms delay lets the recorder run before the tone starts.
				if (agcAvailable) {
					return new TestState(this, "PLAY_INDEXED_SOUND", "playIndexedSound");
				} else {
					return new TimerTestState(this, "PLAY_INDEXED_SOUND", "playIndexedSound", 250);
				}
			} else {
				this.reportResults();
				return null;
			}
		}
		else {
			return new TestState(this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
		}
	}
		
	/**
	 * An IllegalStateException from prepare or play fails the test with the audio file error. This
	 * is the only failure exit between recording and analysis that does not go through
	 * stopRecording.
	 */
	public TestState playIndexedSound() {
		try
		{
			prepareSound(getContext().getResources().openRawResourceFd(this.analysisSettings.getResourceID(this.soundIndex)));
			this.playbackComplete = false;
			this.recordInterface.play();
		} 
		catch (IllegalStateException e )
		{
			logger.log(Level.ERROR, e);
			setResults(getContext().getString(R.string.sound_test_audio_file_error));
			setSystemResult(TestExecutionResult.FAIL);
			return null;
		}
		return new TestState(this, "WAIT_FOR_RECORDING_COMPLETE", "waitForRecordingComplete");
	}


	/**
	 * Polls once a second. The recording task sets FAIL when it hits any exception, and this check
	 * catches that both while playback is still running and after it has finished.
	 */
	public TestState waitForRecordingComplete() {
		if ((expectHeadset && headsetReceiver.isHeadsetConnected()
				&& headsetReceiver.isMicrophoneSupported()) ||
			(!expectHeadset && !headsetReceiver.isHeadsetConnected())) {
			if (!this.playbackComplete) {
				if (this.getSystemResult().equals(TestExecutionResult.FAIL)) {
					this.setResults(this.getContext().getString(
							R.string.record_test_hardware_error));
					this.setSystemResult(TestExecutionResult.FAIL);
					return null;
				} else {
					return new TimerTestState(this, "WAIT_FOR_RECORDING_COMPLETE", "waitForRecordingComplete", 1000);
				}
			} else {
				// Flags the task to leave its loop; the file is complete only when the state
				// reaches STOPPED, which the next state waits for.
				this.stopRecording();
				if (this.getSystemResult().equals(TestExecutionResult.FAIL)) {
					this.setResults(this.getContext().getString(
							R.string.record_test_hardware_error));
					this.setSystemResult(TestExecutionResult.FAIL);
					return null;
				}
				return new TestState(this, "WAIT_FOR_RECORDING_TO_STOP", "waitForRecordingToStop");
			}
		}
		else {
			return new TestState(this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
		}
	}

	public TestState waitForRecordingToStop() {
		if (this.state.equals(RecordState.STOPPED)) 
		{
			return new TestState(this, "ANALYZE_RECORDING", "analyzeRecording");
		} 
		else 
		{
			return new TimerTestState(this, "WAIT_FOR_RECORDING_TO_STOP", "waitForRecordingToStop", 100);
		}
	}
	
	/**
	 * The recording is named by soundIndex, but the source tone is resource soundIndex % 2, so
	 * index 2 is compared against resource 0. A failure with retries left keeps soundIndex, so the
	 * same tone is recorded again into the same file.
	 */
	public TestState analyzeRecording() {
		try {
			// Load the recording
			double[] recordedSamples = readRecordedSamples(String
					.format("AudioRecord%d", this.soundIndex));

			// Load the source samples
			double[] sourceSamples = loadSourceSamples(this.analysisSettings.getResourceIDs()[this.soundIndex % 2]);

			// Create and run the analysis
			AudioAnalysis analysis = new AudioAnalysis(this.analysisSettings,
					recordedSamples, sourceSamples);
			this.setResults(this.getContext().getString(
					R.string.record_loopback_test_analyzing));
			analysis.compareRecordingToSource();

			if (!this.isAnalysisPassing(analysis)) {
				if (this.retryCount < 2) {
					this.retryCount++;
				} else {
					this.analyses.add(analysis);
					this.soundIndex++;
				}
			} else {
				this.analyses.add(analysis);
				this.soundIndex++;
			}

			// Grab the next sample
			return new TestState(this, "START_RECORDING", "startRecording");
		} catch (IOException e) {
			// soundIndex is left unchanged, so the flow goes back to the plug check and then
			// redoes the same sound.
			Log.e(this.getClass().getSimpleName(), "Analysis Failure: "
					+ e.getMessage());
			return new TestState(this, "VERIFY_HEADSET_PLUG_STATUS", "verifyHeadsetPlugStatus");
		}		
	}

	/**
	 * Each sample is one 2-byte big-endian short, matching DataOutputStream.writeShort in the
	 * task; 88200 bytes become 44100 samples.
	 */
	private double[] readRecordedSamples(String fileName) throws IOException {
		DataInputStream dis = new DataInputStream(new BufferedInputStream(
				this.getContext().openFileInput(fileName)));

		double[] recordedSamples = new double[dis.available() / 2];

		int rIndex = 0;
		while (dis.available() > 0) {
			recordedSamples[rIndex] = dis.readShort();
			rIndex++;
		}

		dis.close();
		return recordedSamples;
	}

	private double[] loadSourceSamples(int resourceID) throws IOException {
		return decodeSamples(this.getContext().getResources().openRawResourceFd(resourceID));
	}

	/**
	 * The finally block closes the descriptor even if decoding throws.
	 */
	private double[] decodeSamples(AssetFileDescriptor afd) throws IOException {
		try {
			MediaDecoder mediaDecoder = new MediaDecoder(afd);
			return mediaDecoder.readDoubleData();
		} finally {
			afd.close();
		}
	}


	/**
	 * Uses a strict comparison: with tolerance 10 and an expected 1000 Hz, a peak of 1009 passes
	 * directly, while 1010 falls back to the peak-list search.
	 */
	private boolean isAnalysisPassing(AudioAnalysis analysis) {		
		if (Math.abs(analysis.getPeakFrequency() - analysis.getExpectedFrequency()) < this.analysisSettings.getTolerance()) {		
			return true;
		}
		else if (analysis.searchPeaksForTargetFrequency())  //Finds if expected frequency is in Peak List
		{
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Uses the same two pass criteria as isAnalysisPassing. A passing tone adds three test-info
	 * entries with keys such as "1000HzDetected"; a failing one adds only a fail line.
	 */
	private void reportResults() {
		StringBuilder sb = new StringBuilder();
		int pass = 0;
		int total = 0;
		for (AudioAnalysis analysis : analyses) {
			int frequency = analysis.getExpectedFrequency();
			String freqString = String.format("%dHz", frequency);
			if (Math.abs(analysis.getPeakFrequency() - frequency) < this.analysisSettings.getTolerance()) {
				sb.append(this.formatPassResultsString(analysis.getPeakFrequency(), analysis.getPeakMagnitude(), analysis.getTotalHarmonicDistortion()));

					this.addTestInfo(
						String.format("%s%s", freqString, "Detected"), "int",
						String.valueOf(analysis.getPeakFrequency()));
					this.addTestInfo(String
							.format("%s%s", freqString, "Magnitude"), "int",
							String.valueOf(analysis.getPeakMagnitude()));
					this.addTestInfo(String.format("%s%s", freqString, "%THD"),
							"double",
							String.valueOf(analysis.getTotalHarmonicDistortion()));

				pass++;
				
			} else if (analysis.searchPeaksForTargetFrequency()) {
				sb.append(this.formatPassResultsString(analysis.getPeakFrequency(), analysis.getPeakMagnitude(), analysis.getTotalHarmonicDistortion()));

				this.addTestInfo(
					String.format("%s%s", freqString, "Detected"), "int",
					String.valueOf(analysis.getPeakFrequency()));
				this.addTestInfo(String
						.format("%s%s", freqString, "Magnitude"), "int",
						String.valueOf(analysis.getPeakMagnitude()));
				this.addTestInfo(String.format("%s%s", freqString, "%THD"),
						"double",
						String.valueOf(analysis.getTotalHarmonicDistortion()));

			pass++;
			}
			else {
				sb.append(String.format(
						this.getContext().getString(
								R.string.record_loopback_test_results_fail),
						frequency));
			}

			total++;
		}
		
		// Consumer builds show only a generic completion message, and the per-frequency text is
		// shown only in other builds.
		if (BuildConfigUtils.isConsumer()) {
			this.setResults(this.getContext().getString(R.string.test_result_complete));
		}
		else {
			this.setResults(sb.toString());
		}
		
		// With an empty list, pass and total are both 0, so the result is PASS.
		if (pass != total) {
			this.setSystemResult(TestExecutionResult.FAIL);
		} else {
			this.setSystemResult(TestExecutionResult.PASS);
		}
	}

	@Override
	public boolean isSubjective() {
		return false;
	}

	/**
	 * The message reflects the plug condition that was required, and the null return ends the test
	 * as FAIL.
	 */
	public TestState failTestOnHeadsetPlugStatusChange() {
		StringBuilder message = new StringBuilder();
		
		if (!expectHeadset) {
			message.append(getContext().getString(R.string.record_test_error_headset_plug));			
		}
		else {
			message.append(getContext().getString(R.string.record_test_error_headset_unplug));						
		}
		message.append(" - ").append(getContext().getString(R.string.fail_html));

		this.setResults(message.toString());
		this.setSystemResult(TestExecutionResult.FAIL);
		return null;
	}
	
	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public TestSupport getTestSupport() {
		// Matches the @TargetApi level of the class; older platforms disable the test.
		if (Build.VERSION.SDK_INT < 16)
		{
			return TestSupport.DISABLED;
		}
		return TestSupport.ENABLED;
	}

	/**
	 * Called through the start-button interface; waitForButtonPush polls the flag it sets.
	 */
	@Override
	public void onStart() {
		startButtonPushed = true;
	}

	@Override
	public String getButtonString() {
		return this.getContext().getString(R.string.record_test_button);
	}
	
    /**
     * The state is set to RUNNING before the task starts, so its loop condition already holds on
     * the first check.
     */
    public void record() {
    	this.state = RecordState.RUNNING;
        new RecordAudioTask().execute();
    }

    public void play() {
        mediaPlayer.start();
    }
    
    /**
     * Only requests the stop; the task reacts after its current blocking read returns.
     */
    private void stopRecording() {
        this.state = RecordState.STOPPING;
    }

    /**
     * Records on a background thread and writes the samples as big-endian shorts to
     * "AudioRecord<soundIndex>". It reads soundIndex when it starts, which is why analysis waits
     * for STOPPED before soundIndex changes.
     */
    class RecordAudioTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            AudioRecord audioRecord = null;
            AutomaticGainControl gainControl = null;
            try {
                DataOutputStream dos = new DataOutputStream(
                        new BufferedOutputStream(getContext().openFileOutput(String.format("AudioRecord%d", soundIndex),
                                Context.MODE_PRIVATE)));
                // The buffer size is computed from analysisSettings, while the recorder itself is
                // built from the RecordSource values.
                int bufferSize = AudioRecord.getMinBufferSize(
                        analysisSettings.getSampleFreq(),
                        analysisSettings.getChannelConfiguration(),
                        analysisSettings.getAudioEncoding()
                );
                audioRecord = new AudioRecord(getRecordSource().getAudioSource(), 
                		getRecordSource().getSampleRateInHz(),
                        getRecordSource().getChannelConfig(), getRecordSource().getAudioFormat(),
                        bufferSize);
                
                if (agcAvailable) {
                	gainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                }
                
                short[] buffer = new short[bufferSize];
                audioRecord.startRecording();
                // The state is re-read on each pass, so a STOPPING request ends the loop after the
                // current read.
                while (state.equals(RecordState.RUNNING)) {
                    int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                    if (getRecordSource().getRecordSourceSide().equals(RecordSource.RecordSourceSide.BOTH)) {
                        for (int i = 0; i < bufferReadResult; i++) {
                            dos.writeShort(buffer[i]);
                        }                      	
                    }
                    else {
                        boolean left = false;
                        
                        if (getRecordSource().getRecordSourceSide().equals(RecordSource.RecordSourceSide.LEFT)) {
                        	left = true;
                        }
                        
                    	// Single-side capture from interleaved stereo takes every second short.
                    	// Left uses even indices, right uses odd ones. With bufferReadResult 8, i
                    	// runs from 0 to 3, so left writes buffer[0], [2], [4], [6] and right writes
                    	// [1], [3], [5], [7].
                    	for (int i = 0; i < bufferReadResult / 2; i++) {
                    		if (left) {
                    			dos.writeShort(buffer[i*2]);
                    		}
                    		else {
                    			dos.writeShort(buffer[i*2 + 1]);
                    		}
                    	}
                    }
                }
                audioRecord.stop();
                dos.close();
            } catch (Throwable t) {
                setSystemResult(TestExecutionResult.FAIL);
                Log.e(getClass().getSimpleName(), t.getMessage());
                setResults(getContext().getString(R.string.record_test_hardware_error));
            } finally {
                if (gainControl != null) {
                    gainControl.release();
                }
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, even after a failure, so the state always
         * reaches STOPPED and waitForRecordingToStop can proceed.
         */
        protected void onPostExecute(Void result) {
            onRecordingFinished(result);
        }

        protected void onRecordingFinished(Void result) {
        	state = RecordState.STOPPED;
        }
    }

    /**
     * Microphone access is the only permission requested; playback needs none here.
     */
    @Override
    public List<String> getPermissions() {
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        return permissions;
    }

	@Override
	public int getInstructionDialogMessage() {
		return R.string.record_loopback_test_instruction_dialog;
	}
}

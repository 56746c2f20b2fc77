/*
 * Runs a record-and-playback audio check as a chain of TestState steps, where each step names the
 * method to run next and sometimes a delay in milliseconds. setup builds a MediaRecorder writing
 * to the private file FILE_NAME, a MediaPlayer, the audio mode and volume, and a headset plug
 * receiver, and getFirstRunState refuses to start if any of these is missing. The chain then
 * checks the headset, optionally waits for the start button, counts down, records for a set number
 * of seconds, closes the file and plays it back. From the countdown on, each step compares the
 * headset reading with headsetTest and switches to failTestOnHeadsetPlugStatusChange when they
 * disagree. teardown releases the recorder, player, audio mode and receiver.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records audio from the source given by the subclass for a few seconds and plays the recording back.
 */
public abstract class RecordTestOld extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {
  /**
   * Argument names read by setArgument: the two countdown values are whole seconds, the volume is
   * a percentage and the push-start flag is a boolean.
   */
  public static final String BEFORE_RECORDING_COUNTDOWN_NAME = "beforeRecordingCountdown";
  public static final String RECORDING_COUNTDOWN_NAME = "recordingCountdown";
  public static final String VOLUME_NAME = "volume";
  public static final String WAIT_BUTTON_PUSH_ARGUMENT = "waitPushStart";
  /**
   * Name of the app-private file that prepareRecorder writes and startPlaying reads back; each
   * setup opens it with MODE_PRIVATE, which replaces the previous recording.
   */
  public static final String FILE_NAME = "AudioRecord"; 
  
  
  //Default values
  private int beforeCountdownSeconds = 3;
  /**
   * Seconds of recording; recordVoiceCountDown shows one tick per second before it stops the
   * recorder, so the default records for about four seconds.
   */
  private int recordingCountdownSeconds = 4;
  /**
   * Fraction of the maximum music stream volume applied in setup; for example, 0.75 of a 15-step
   * range gives (int) 11.25 = 11.
   */
  private float volumeFraction = 0.75f;
  
  
  //Instance variables
  //Recording objects
  private MediaRecorder mediaRecorder;
  private MediaPlayer mediaPlayer;
  private AudioManager audioManager;
  /**
   * Registered in setup and unregistered in teardown; the state methods poll it for the presence
   * of a headset and a headset microphone.
   */
  private HeadsetPlugBroadcastReceiver headsetReceiver;
  
  /**
   * Stores the state of the audio mode before it was changed
   */
  private int savedAudioMode;
  
  /**
   * True for the HEADSET test type and false for the two microphone types; the states compare the
   * receiver's "headset with microphone" reading against this flag.
   */
  private boolean headsetTest;
  /**
   * Set by onStart and cleared in setup; waitForButtonPush polls it.
   */
  private boolean started;
  /**
   * Comes from the waitPushStart argument and decides both the activity class and whether the
   * chain stops at waitForButtonPush.
   */
  private boolean pushStartRequired;

  /**
   * Working copies of the countdown settings, reset in setup and decremented once per one-second
   * tick.
   */
  private int remainingBeforeCountdown;
  private int remainingRecordingCountdown;
  /**
   * playbackCompleted is set by the player's completion listener and nearPlaybackEnd by
   * waitForPassFail within 500 ms of the end; either one passes the test.
   */
  private boolean playbackCompleted;
  private boolean nearPlaybackEnd;
  
  /**
   * Holds the output file's descriptor after prepareRecorder, then the input file's descriptor
   * after startPlaying; a null value after setup means the file could not be opened.
   */
  private FileDescriptor fileDescriptor;
  /**
   * Kept so the output file can be closed after recording stops, and again in teardown.
   */
  private FileOutputStream fileOutputStream;
  
  @Override
  public void init(){
    super.init();
    
    //Defaults
    setDescription(R.string.record_test_description);
    // The start button stays disabled until a state method enables it.
    setStartButtonState(false);
  }
  
  
  @Override
  public Class<? extends TestActivity> getActivityClass(){
    //If a push start is needed, we indicate it
    if(pushStartRequired){
      // pushStartRequired comes from the waitPushStart argument, so that argument decides which
      // activity hosts the test.
      return StartButtonTestActivity.class;
    }
    
    return BasicTestActivity.class;
  }
  
  @Override
  public void setup(){
    super.setup();
    
    // Clears the run flags so that a repeated setup starts a fresh run.
    started = false;
    playbackCompleted = false;
    nearPlaybackEnd = false;
    
    //Initialize the countdown 
    remainingBeforeCountdown = beforeCountdownSeconds;
    // Copies the configured values so each run counts down from the full amount; the configured
    // values are not changed by the countdowns.
    remainingRecordingCountdown = recordingCountdownSeconds;
    
    //Init mic
    prepareRecorder();
    
    //Prepare to play 
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setLooping(false);
    
    // Runs when playback reaches the end; waitForPassFail reads the flag on its next 100 ms poll.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      
      @Override
      public void onCompletion(MediaPlayer mp) {
        playbackCompleted = true;
      }
    });

    //Setup the audio manager
    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    // With no audio manager, the mode, speakerphone and volume stay untouched, and
    // getFirstRunState later reports the hardware error. Otherwise the music stream volume is set
    // to its maximum times volumeFraction, truncated to an int.
    if(audioManager != null){
      //Change the audio mode according to the source we are using
      if(getTestType().equals(TestTypes.TestType.MICROPHONE_1) || getTestType().equals(TestTypes.TestType.MICROPHONE_2)) {
        // Keeps the previous mode so teardown can restore it; the new mode comes from the device
        // descriptor for the subclass's audio source.
        savedAudioMode = audioManager.getMode();
        audioManager.setMode(DeviceDescriptorManager.getInstance().getDeviceDescriptor().getRecordAudioMode(getAudioSource()));
        audioManager.setSpeakerphoneOn(true);
        headsetTest = false;
        
      }else if(getTestType().equals(TestTypes.TestType.HEADSET)){
        // Speakerphone is off for the headset test and on for the microphone tests; any other test
        // type leaves speakerphone and headsetTest unchanged.
        headsetTest = true;
        audioManager.setSpeakerphoneOn(false);
      }
      
      //Setup the states according to the test type 
      setStartButtonState(false);
      
      //Set the volume
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeFraction), 0);
    }else {
      logger.log(Logger.Level.ERROR, "Audio manager is null");
    }
    
    //Initialize the headset broadcast receiver
    headsetReceiver = new HeadsetPlugBroadcastReceiver();
    // Registered before any state runs, because every state from verifyHeadsetPlugStatus on reads
    // the receiver.
    getContext().registerReceiver(headsetReceiver, headsetReceiver.getIntentFilter());
    
  }
  
  @Override
  public boolean setArgument(Argument argument){
    if(argument.equals(VOLUME_NAME)){
      // The percentage is truncated to an int before scaling, so 75 becomes 0.75f.
      volumeFraction = Argument.getPercentValue(argument.getValue()).intValue() / 100.0f;
      return true;
      
    }else if(argument.equals(BEFORE_RECORDING_COUNTDOWN_NAME)){
      beforeCountdownSeconds = Argument.getIntegerValue(argument.getValue());
      
      // Negative counts are clamped to zero, which skips the countdown: recordCountDown then
      // starts recording on its first call.
      if(beforeCountdownSeconds < 0){
        beforeCountdownSeconds = 0;
      }
      return true;
      
    }else if(argument.equals(RecordTestOld.RECORDING_COUNTDOWN_NAME)){
      recordingCountdownSeconds = Argument.getIntegerValue(argument.getValue());
      
      // A zero recording count makes the first call of recordVoiceCountDown stop the recorder
      // right after it started.
      if(recordingCountdownSeconds < 0){
        recordingCountdownSeconds = 0;
      }
      return true;
      
    }else if(argument.equals(RecordTestOld.WAIT_BUTTON_PUSH_ARGUMENT)){
      pushStartRequired = Argument.getBooleanValue(argument.getValue());
      return true;
    }
    // Unrecognised names are passed to the parent class, whose return value reports whether the
    // argument was taken.
    return super.setArgument(argument);
  }
  
  @Override
  public void teardown(){
    // The recorder may already be null, either after recording finished or after a failed prepare.
    if(mediaRecorder != null) {
      mediaRecorder.reset();
      mediaRecorder.release();
      mediaRecorder = null;
    }
    
    // The stream may already have been closed in recordVoiceCountDown; closing a FileOutputStream
    // that is already closed has no effect.
    if(fileOutputStream != null) {
      try {
        fileOutputStream.close();
      } catch (IOException e) {
        logger.log(Logger.Level.ERROR, e);
      }
    }
    
    mediaPlayer.release();
    mediaPlayer = null;

    if(audioManager != null) {
      // Restores the mode held in savedAudioMode and gives up audio focus.
      audioManager.setMode(savedAudioMode);
      audioManager.abandonAudioFocus(null);
    }
    
    // Paired with the registration in setup.
    getContext().unregisterReceiver(headsetReceiver);
  }
  
  @Override
  public TestState getFirstRunState(){
    // Refuses to run if setup left any resource missing; the returned null gives no next state.
    if(mediaPlayer == null || audioManager == null || fileDescriptor == null || mediaRecorder == null){

      // If the recorder and the file are both present, the missing piece is the player or the
      // audio manager, and this is reported as a hardware error. Any other combination, including
      // a failed prepare that leaves only fileDescriptor set, is reported as a write error.
      if(mediaRecorder != null && fileDescriptor != null){
        setResults((getContext().getString(R.string.record_test_hardware_error)));
        setSystemResult(TestResult.TestExecutionResult.FAIL);
        
        return null;
        
      }else{
        setResults((getContext().getString(R.string.record_test_write_error)));
        setSystemResult(TestResult.TestExecutionResult.FAIL);
        
        return null;
      }
    }
    
    return new TestState(this, "VERIFY_HEADSET_PLUG_STATUS", "verifyHeadsetPlugStatus");
  }
  
  /**
   * Gates recording on the headset state. The headset test polls every 250 ms until a headset with
   * microphone is present, while the microphone tests poll until no wired headset is on, showing a
   * hint meanwhile. audioManager is non-null here because getFirstRunState checked it. Once the
   * condition holds, the chain goes to waitForButtonPush with the button enabled, or straight to
   * recordCountDown.
   */
  public TestState verifyHeadsetPlugStatus(){
    //If we are testing the headset
    if(headsetTest){

      //Verify if the headset is plug
      if(headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()){
        //If the user need to start the recording by pushing a button
        if(pushStartRequired){
          setStartButtonState(true);
          return new TestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");
          
        }else{
          //Start recording immediately 
          return new TimerTestState(this, "WAITING_FOR_RECORDING_TO_START", "recordCountDown", 500);
        }
  
        //The headset is not plugged
      }else{
        // Only one hint is shown, and a missing headset takes precedence over a headset that lacks
        // a microphone.
        if(!headsetReceiver.isHeadsetConnected()) {
          setResults(getContext().getString(R.string.headset_plug_test_description));
        }else if(!headsetReceiver.isMicrophoneSupported()) {
          setResults(getContext().getString(R.string.headset_over_headphones_required_description));
        }
        
        return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
      }
      
    }else{
      //If we are testing the internal microphone verifies if the headset is plug because it interferes with the test
      if(!audioManager.isWiredHeadsetOn()){
        //If the user need to start the recording by pushing a button
        if(pushStartRequired){
          setStartButtonState(true);
          return new TestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush");

        }else{
          // This moves on with no delay, unlike the 500 ms used in the headset branch.
          return new TestState(this, "WAITING_FOR_RECORDING_TO_START", "recordCountDown");
        }

      }else{
        //The headset is plugged and it needs to be unplug before testing the internal microphone
        setResults(getContext().getString(R.string.headset_unplug_test_description));
        return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "verifyHeadsetPlugStatus", 250);
      }
    }
  }
  
  /**
   * Polls every 100 ms until onStart sets started, rebuilding the hint text each time. For the
   * headset test, unplugging the headset returns to verifyHeadsetPlugStatus with the button
   * disabled.
   */
  public TestState waitForButtonPush(){
    //If the headset was unplugged while testing it, go back to verifying its plug status
    if(headsetTest && !headsetReceiver.isHeadsetConnected()){
      setStartButtonState(false);
      return new TestState(this, "VERIFY_HEADSET_PLUG_STATUS", "verifyHeadsetPlugStatus");
    }
    
    if(started){
      return new TestState(this, "WAITING_FOR_RECORDING_TO_START", "recordCountDown");
      
    }else{
      StringBuilder buffer = new StringBuilder();
      
      //If it is not testing the headset and a headset has been connected, we set the available options
      if(!headsetTest && headsetReceiver.isHeadsetConnected()) {
        // A headset plugged in during a microphone test disables the button while it is reported
        // connected.
        setStartButtonState(false);
        buffer.append(getContext().getString(R.string.headset_unplug_test_description));
        
        //If we are testing the primary microphone  
      }else if(getTestType() == TestTypes.TestType.MICROPHONE_1 && DeviceDescriptorManager.getInstance().getDeviceDescriptor().isTestTypeSupported(TestTypes.TestType.MICROPHONE_2)){
        // On a device that also supports a second microphone, the tester is asked to hide the
        // other microphone; its position from the device descriptor fills the format placeholder.
        setStartButtonState(true);
        buffer.append(String.format(getContext().getString(R.string.record_test_hide_mic), DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSecondaryMicrophonePosition()));
        buffer.append("<br>");
        buffer.append(getContext().getString(R.string.record_test_press_start_when_ready));
        
        //If we are testing the secondary microphone
      }else if(getTestType() == TestTypes.TestType.MICROPHONE_2){
        setStartButtonState(true);
        buffer.append(String.format(getContext().getString(R.string.record_test_hide_mic), DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMainMicrophonePosition()));
        buffer.append("<br>");
        buffer.append(getContext().getString(R.string.record_test_press_start_when_ready));
      }    
      
      // For a headset test, or a MICROPHONE_1 device without a second microphone, no branch
      // applies and the results text is set to an empty string.
      setResults(buffer.toString());
      return new TimerTestState(this, "WAIT_FOR_BUTTON_PUSH", "waitForButtonPush", 100);
    }
  }
  
  /**
   * The start recording countdown
   */
  public TestState recordCountDown() {
    
    //Verify if the state of the headset has changed completely
    boolean invalidStatus = (headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) != headsetTest;
    // The receiver must report a headset with microphone exactly when headsetTest is true; a
    // change in either direction fails the test.
    if(invalidStatus){
      return new TestState(this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
    }
    
    //If there are seconds left until recording starts
    if(remainingBeforeCountdown != 0){
      // Ticks once per second; for example, a count of 3 shows 3, 2, 1 and starts recording on the
      // fourth call.
      StringBuilder textToShow = new StringBuilder();
      
      if(getTestType() == TestTypes.TestType.MICROPHONE_1 && DeviceDescriptorManager.getInstance().getDeviceDescriptor().isTestTypeSupported(TestTypes.TestType.MICROPHONE_2)) {
        textToShow.append(String.format(getContext().getString(R.string.record_test_hide_mic), DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSecondaryMicrophonePosition()));
        textToShow.append("<br>");
        
      } else if(getTestType() == TestTypes.TestType.MICROPHONE_2) {
        textToShow.append(String.format(getContext().getString(R.string.record_test_hide_mic), DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMainMicrophonePosition()));
        textToShow.append("<br>");
      }
      
      //Add the tips to the tester
      textToShow.append(getContext().getString(R.string.record_test_start)).append(" ").append(remainingBeforeCountdown);
      
      setResults(textToShow.toString());
      remainingBeforeCountdown--;
      
      return new TimerTestState(this, "WAITING_FOR_RECORDING_TO_START", "recordCountDown", 1000);
      
      //Start the recording
    }else{
      // Starts writing to the file opened in prepareRecorder; recordVoiceCountDown stops it.
      mediaRecorder.start();
    }
    
    return new TestState(this, "RECORD_VOICE_COUNTDOWN", "recordVoiceCountDown");
  }
  

  /**
   * The recording countdown
   */
  public TestState recordVoiceCountDown() {
    //Verify if the state of the headset has changed completely
    boolean invalidStatus = (headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) != headsetTest;
    if(invalidStatus){
      return new TestState(this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
    }

    //If there are seconds of recording left
    if(remainingRecordingCountdown != 0){
      // With a count of 4 it shows 4, 3, 2, 1 seconds left, and the fifth call stops the recorder.
      StringBuilder textToShow = new StringBuilder();
      
      if(getTestType() == TestTypes.TestType.MICROPHONE_1 && DeviceDescriptorManager.getInstance().getDeviceDescriptor().isTestTypeSupported(TestTypes.TestType.MICROPHONE_2)) {
        textToShow.append(String.format(getContext().getString(R.string.record_test_keep_mic_hidden), DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSecondaryMicrophonePosition()));
        textToShow.append("<br>");
        
      } else if(getTestType() == TestTypes.TestType.MICROPHONE_2) {
        textToShow.append(String.format(getContext().getString(R.string.record_test_keep_mic_hidden), DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMainMicrophonePosition()));
        textToShow.append("<br>");
      }
      
      //Add the tips to the tester
      textToShow.append(remainingRecordingCountdown).append(" ").append(getContext().getString(R.string.record_test_time_left));
      
      setResults(textToShow.toString());
      remainingRecordingCountdown--;
      
      return new TimerTestState(this, "RECORD_VOICE_COUNTDOWN", "recordVoiceCountDown", 1000);
      
      //Store the content received through the microphone into the internal storage
    }else{
      // The recorder is released and set to null here so that teardown skips it; the output stream
      // is then closed before the file is read back.
      mediaRecorder.stop();
      mediaRecorder.release();
      mediaRecorder = null;
      
      try {
        fileOutputStream.close();
      } catch (IOException e) {
        logger.log(Logger.Level.ERROR, e);
      }
      
      // Playback starts with no delay after the file is closed.
      return new TestState(this, "startPlaying", "startPlaying");
    }
  }
  
  /**
   * Opens the recording by name, hands its descriptor to the player, then prepares and starts
   * playback. Any IOException ends the test as failed, with a playback error and no next state.
   */
  public TestState startPlaying() {
    setResults(getContext().getString(R.string.record_test_playback));
    
    //Play what has being recorded
    try {
      FileInputStream fileInputStream = getContext().openFileInput(FILE_NAME);
      try {
        fileDescriptor = fileInputStream.getFD();
        mediaPlayer.setDataSource(fileDescriptor);
      } finally {
        // The finally block closes the input stream whether or not setDataSource throws; prepare
        // and start run after it is closed.
        fileInputStream.close();
      }
      mediaPlayer.prepare();
      mediaPlayer.start();

    } catch (IOException e) {
      logger.log(Logger.Level.ERROR, e);
      setResults(getContext().getString(R.string.record_test_error_playback));
      setSystemResult(TestResult.TestExecutionResult.FAIL);
      
      return null;
    }
    
    return new TestState(this, "WAIT_FOR_PASS_FAIL", "waitForPassFail");
  }
  
  /**
   * Polls every 100 ms, and the test passes once playback has ended or is within 500 ms of its
   * end, for example at 3500 ms of a 4000 ms clip. A headset change fails the test even at this
   * point and stops the player.
   */
  public TestState waitForPassFail(){
    if(mediaPlayer.getCurrentPosition() >= (mediaPlayer.getDuration() - 500)){
      nearPlaybackEnd = true;
    }
    
    boolean validStatus = (headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) == headsetTest;
    if(!validStatus) {
      mediaPlayer.stop();
      return new TestState(this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
      
    }else if(playbackCompleted || nearPlaybackEnd) {
      setSystemResult(TestResult.TestExecutionResult.PASS);
      
      // Playback is restarted if it has already stopped, so the recording keeps replaying after
      // the pass result is set.
      if(!mediaPlayer.isPlaying()){
        mediaPlayer.start();
      }
      
      return new TimerTestState(this, "WAIT_END_OF_TEST", "waitEndOfTest", 500);

    }else {
      return new TimerTestState(this, "WAIT_FOR_PASS_FAIL", "waitForPassFail", 100);
    }
  }
  
  /**
   * Replays the recording on each 500 ms poll while the headset state is unchanged; this method
   * returns either itself or the failure state.
   */
  public TestState waitEndOfTest(){
    boolean validStatus = (headsetReceiver.isHeadsetConnected() && headsetReceiver.isMicrophoneSupported()) == headsetTest;
    if(validStatus) {
      if(!mediaPlayer.isPlaying()){
        mediaPlayer.start();
      }
      
      return new TimerTestState(this, "WAIT_END_OF_TEST", "waitEndOfTest", 500);

    }else {
      mediaPlayer.stop();
      return new TestState(this, "FAIL BECAUSE OF HEADSET PLUG STATUS CHANGE", "failTestOnHeadsetPlugStatusChange");
    }
  }
  
  public TestState failTestOnHeadsetPlugStatusChange(){
    StringBuilder buffer = new StringBuilder();
    
    // Chooses the message by headsetTest: a microphone test fails here when a headset with
    // microphone appears, and a headset test fails when the headset is no longer reported.
    if(!headsetTest) {
      buffer.append(getContext().getString(R.string.record_test_error_headset_plug));
    }else{
      buffer.append(getContext().getString(R.string.record_test_error_headset_unplug));
    }
    
    buffer.append(" - ").append(getContext().getString(R.string.fail_html));
    setResults(buffer.toString());
    // Ends the chain with FAIL; returning null leaves no next state.
    setSystemResult(TestResult.TestExecutionResult.FAIL);
    
    return null;
  }
  
  /**
   * Creates the recorder and prepares it to write into the internal file
   */
  private void prepareRecorder() {
    mediaRecorder = new MediaRecorder();
    mediaRecorder.setAudioSource(getAudioSource());
    // Uses a 3GPP container with AMR narrowband encoding; MediaRecorder requires the audio source
    // before the output format and the output format before the encoder.
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

    try {
      // MODE_PRIVATE creates or replaces the file in the app's private storage. Any failure leaves
      // fileDescriptor null and no output file set, and prepare then runs without one.
      fileOutputStream = getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
      fileDescriptor = fileOutputStream.getFD();
      
    } catch (FileNotFoundException e) {
      logger.log(Logger.Level.ERROR, e);
      fileDescriptor = null;
    } catch (IOException e) {
      logger.log(Logger.Level.ERROR, e);
      fileDescriptor = null;
    }
    
    if(fileDescriptor != null) {
      mediaRecorder.setOutputFile(fileDescriptor);
    }

    try {
      mediaRecorder.prepare();
      
    } catch (IOException e) {
      logger.log(Logger.Level.ERROR, e);
      // If prepare fails, the recorder is released and dropped, but fileDescriptor stays set.
      mediaRecorder.release();
      mediaRecorder = null;
    }
  }
  
  @Override
  public void onStart() {
    // Picked up by the next waitForButtonPush poll.
    started = true;
  }

  @Override
  public String getButtonString() {
    return getContext().getString(R.string.record_test_button);
  }
  
  /**
   * Returns the Media Recorder Audio  Source
   */
  public abstract int getAudioSource();
 
  @Override
  public TestState getPreconditionState() {
    return null;
  }
}

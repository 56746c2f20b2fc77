package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.CameraTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base camera test run as a polled state machine. It waits for the preview, then for a button
 * press or a delay, sizes the picture, focuses, shoots and shows the result. Camera and media
 * callbacks only set the atomic flags that the states poll.
 */
public abstract class CameraTest extends Test implements Camera.AutoFocusCallback, Camera.PictureCallback,
		Camera.ShutterCallback, MediaPlayer.OnCompletionListener, StartButtonTestActivity.StartButtonInterface {

	private long delay;
	protected Camera camera;
	private StartMode startMode;
	private CameraTestObserver observer;
	private AtomicBoolean startRequested;
	private AtomicBoolean autoFocusComplete;
	private AtomicBoolean pictureTaken;
	private AtomicBoolean pictureRequested;
	private AtomicBoolean previewStarted;
	private AtomicBoolean previewFailed;
	protected AtomicBoolean isCameraOpen;
	private MediaPlayer shutterPlayer;
	private AudioManager audioManager;
	private boolean focusDisabled;
	private boolean pictureFitsDisplay;
	private int savedVolume;
	private int cameraNaturalAngle;
	private int cameraId;
	private long lastTimestamp;

	public static final String FILE_NAME = "cameratest.jpg";

	public static final String PARAMETER_HUAWEI_DUAL_PRIMARY_MODE = "hw-dual-primary-mode";
	public static final String DUAL_PRIMARY_MODE_SECONDARY = "secondary";
	public static final String AUDIT_MODE_BLACK_PHOTO = "BlackPhoto";
	public static final String AUDIT_MODE_PURPLE_HUE = "PurpleHueShift";
	public static final String AUDIT_MODE_IMAGE_NOISE = "ImageNoise";
	public static final String AUDIT_MODE_BAD_QUALITY = "BadQuality";
	public static final String AUDIT_MODE_FOGGY = "Foggy";


	public enum StartMode {
		BUTTON("buttonMode"), TIMER("timerMode");

		private String value;

		StartMode(String value) {
			this.value = value;
		}


		public String getValue() {
			return value;
		}

		/**
		 * Matching ignores case. A null or unknown value falls back to BUTTON, so a bad argument
		 * never leaves the mode unset.
		 */
		public static StartMode fromString(String value) {
			for (StartMode mode : StartMode.values()) {
				if (mode.getValue().equalsIgnoreCase(value)) {
					return mode;
				}
			}
			return BUTTON;
		}
	}

	/**
	 * Interface used to get broad status on the state of the camera
	 * operations.
	 * 
	 */
	public interface CameraTestObserver {
		/** Called when a picture has been taken */
		public void notifyPictureReady();

		/** Called to display a message to the user */
		public void showToast(String message);

		/** Called to cancel toasts to the user */
		public void cancelToast();

		/** display an error message to the user */
		public void displayErrorMessage(String message);
	}

	public int getCameraId() {
		return cameraId;
	}

	public void setCameraId(int id) {
		cameraId = id;
	}

	/**
	 * The flags are created only here; setup just resets them, so init has to run before setup.
	 */
	@Override
	public void init() {
		super.init();
		delay = 0;
		observer = null;
		startMode = StartMode.BUTTON;
		startRequested = new AtomicBoolean();
		autoFocusComplete = new AtomicBoolean();
		pictureTaken = new AtomicBoolean();
		pictureRequested = new AtomicBoolean();
		previewStarted = new AtomicBoolean();
		previewFailed = new AtomicBoolean();
		isCameraOpen = new AtomicBoolean();
		focusDisabled = false;
		pictureFitsDisplay = false;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return CameraTestActivity.class;
	}

	@Override
	public void setup() {
		super.setup();
		startRequested.set(false);
		autoFocusComplete.set(false);
		pictureTaken.set(false);
		pictureRequested.set(false);
		previewStarted.set(false);
		previewFailed.set(false);
		// The id is reset on every run, so setCameraId only takes effect when called after setup.
		cameraId = 0;

		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		// Audit runs always get a non-null audit mode here, because later states call
		// getAuditMode().equals without a null check.
		if (isOperatorAuditTest() && getAuditMode() == null) {
			setAuditMode(AUDIT_MODE_BLACK_PHOTO);
		}
	}

	@Override
	public void teardown() {
		// closeCamera does nothing unless isCameraOpen is true, so it has to run before the flag
		// is cleared.
		closeCamera();
		isCameraOpen.set(false);

		if (audioManager != null) {
			audioManager = null;
		}

		if(shutterPlayer != null) {
			shutterPlayer.release();
		}
	}

	public abstract Camera openCamera();

	@Override
	public TestState getFirstRunState() {
		return new TestState(this, "WAIT_START_OF_PREVIEW", "waitStartOfPreview");
	}

	@Override
	public String getButtonString() {
		return getContext().getString(R.string.start);
	}

	@Override
	public void onStart() {
		startRequested.set(true);
	}

	/**
	 * Polls every 250 ms until the preview activity reports start or failure. After a failure the
	 * state returns null, which ends the run with FAIL.
	 */
	public TestState waitStartOfPreview() {
		if (previewStarted.get()) {
			// preview started successfully
			logger.log(Logger.Level.INFO, "Detected preview started in wait start preview state");

			if (!focusDisabled && !BuildConfigUtils.isInRobotMode()
					&& DeviceDescriptorManager.getInstance().getDeviceDescriptor().useContinuousFocus()) {
				// If the camera rejects the focus mode, the error is only logged and the current
				// mode stays.
				try {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(parameters);
				} catch (final RuntimeException e) {
					Log.e("CameraTest", e.getMessage());
				}
			}

			// update the last timestamp to now for use in the next state
			lastTimestamp = System.nanoTime();

			// start mode constraint
			if (startMode == StartMode.BUTTON) {
				return new TestState(this, "WAIT_PICTURE_REQUEST", "waitPictureRequest");
			}
			return new TestState(this, "WAIT_PRE_PICTURE_DELAY", "waitPrePictureDelay");
		} else if (previewFailed.get()) {
			logger.log(Logger.Level.ERROR, "Detected preview failure in wait start of preview state");
			closeCamera();
			displayCameraFailure();
			setSystemResult(TestResult.TestExecutionResult.FAIL);
		} else {
			// camera preview has not started yet, wait again
			return new TimerTestState(this, "WAIT_START_OF_PREVIEW", "waitStartOfPreview", 250);
		}
		return null;
	}

	public TestState waitPrePictureDelay() {
		// delay is held in nanoseconds so it compares directly with System.nanoTime. A 1500 ms
		// argument is stored as 1,500,000,000.
		if ((System.nanoTime() - lastTimestamp) >= delay) {
			logger.log(Logger.Level.INFO, "Taking picture after a delay of %1$dms", delay);
			return new TestState(this, "SET_PICTURE_SIZE", "setPictureSize");
		}
		return new TimerTestState(this, "WAIT_PRE_PICTURE_DELAY", "waitPrePictureDelay", 100);
	}

	public TestState waitPictureRequest() {
		if (pictureRequested.get()) {
			logger.log(Logger.Level.INFO, "User requested picture");
			if (observer != null) {
				observer.cancelToast();
			}
			return new TestState(this, "SET_PICTURE_SIZE", "setPictureSize");
		}

		// check if we shall toast a help message to instruct the user to take a
		// picture
		long elapsed = System.nanoTime() - lastTimestamp;
		// 6,000,000,000 ns is 6 seconds. Resetting lastTimestamp below repeats the hint every 6 s,
		// and the hint is skipped when the picture fits the display.
		if (elapsed >= 6000000000L) {
			if (observer != null && !pictureFitsDisplay) {
				observer.showToast(getContext().getString(R.string.camera_test_toast_help));
			}
			lastTimestamp = System.nanoTime();
		}
		return new TimerTestState(this, "WAIT_PICTURE_REQUEST", "waitPictureRequest", 250);
	}

	public TestState setPictureSize() {
		logger.log(Logger.Level.INFO, "Setting picture size");
		DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		Camera.Parameters parameters = camera.getParameters();

		Camera.Size largestSize = dd.getMaximumCameraPictureSize(camera);
		// Any supported size within the maximum beats the 0x0 start. A size replaces the best only
		// when both its width and height are strictly larger. For example, 3264x2448 replaces
		// 1920x1080, but 3264x1836 seen after 3264x2448 does not.
		Camera.Size bestSize = camera.new Size(0, 0);

		for (Camera.Size size : parameters.getSupportedPictureSizes()) {
			if (size.width <= largestSize.width && size.height <= largestSize.height
					&& size.width > bestSize.width && size.height > bestSize.height) {
				bestSize = size;
			}
		}

		int height = 0;

		// The button bar height is subtracted so only the space left for the picture counts.
		// Outside an Activity the full display height is used.
		if (getContext() instanceof Activity) {
			RelativeLayout buttonBar = (RelativeLayout) ((Activity) getContext()).findViewById(R.id.buttonBar);
			if (buttonBar != null) {
				height = buttonBar.getHeight();
			}
		}

		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Pixels become dp using the density cut to an int, e.g. 1080 px at density 3 gives 360.
		int dmWidth = metrics.widthPixels / (int) metrics.density;
		int dmHeight = (metrics.heightPixels - height) / (int) metrics.density;

		// picture will fit onto the screen
		if ((bestSize.height <= dmWidth) && (bestSize.width < dmHeight)) {
			pictureFitsDisplay = true;
		}

		parameters.setPictureSize(bestSize.width, bestSize.height);
		camera.setParameters(parameters);
		return new TestState(this, "FOCUS_CAMERA", "focusCamera");
	}

	public TestState focusCamera() {

		// Every skip path reports success at once, so the next state sees the same completion flag
		// as after a real focus.
		if (focusDisabled
				|| (this instanceof BackCameraTest && DeviceDescriptorManager.getInstance().getDeviceDescriptor()
						.skipBackCameraAutoFocus())
				|| (this instanceof FrontCameraTest && DeviceDescriptorManager.getInstance().getDeviceDescriptor()
						.skipFrontCameraAutoFocus())
				|| (this instanceof FrontCameraTest && BuildConfigUtils.isInRobotMode())) {
			logger.log(Logger.Level.INFO, "Skipping auto focus");
			onAutoFocus(true, camera);
		} else {
			logger.log(Logger.Level.INFO, "Focusing camera");
			Camera.Parameters parameters = camera.getParameters();
			if (!BuildConfigUtils.isInRobotMode()
					&& DeviceDescriptorManager.getInstance().getDeviceDescriptor().useContinuousFocus()) {
				try {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(parameters);
				} catch (final RuntimeException e) {
					Log.e("CameraTest", e.getMessage());
				}
				// Continuous focus has no completion callback, so focus is marked complete
				// immediately.
				onAutoFocus(true, camera);
			} else {
				// perform standard auto focus
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);

				// focus the camera
				camera.autoFocus(this);
			}
		}

		return new TestState(this, "WAIT_AUTO_FOCUS_COMPLETE", "waitAutoFocusComplete");
	}

	@SuppressLint("NewApi")
	public TestState waitAutoFocusComplete() {
		if (autoFocusComplete.get()) {
			logger.log(Logger.Level.INFO, "Detected auto focus complete in wait auto focus complete state");
			// turn off shutter sound for Android API 17 and later
			if (Build.VERSION.SDK_INT >= 17) {
				// The test plays its own shutter sound in onShutter, so the system sound is turned
				// off where the API level allows it.
				camera.enableShutterSound(false);
			}

			if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_BAD_QUALITY)) {

				Camera.Parameters parameters = camera.getParameters();
				int width = parameters.getPictureSize().width;
				int height = parameters.getPictureSize().height;

				for (Camera.Size size: parameters.getSupportedPictureSizes()) {
					// Keeps the last supported size whose aspect ratio is within 0.1 of 1.77
					// (16:9); for example, 1920x1080 gives 1.778. If no size matches, the current
					// size stays. JPEG quality 12 on the 1 to 100 scale lowers the quality of the
					// photo for this audit mode.
					if (Math.abs(size.width / (float) size.height - 1.77) < 0.1) {
						width = size.width;
						height = size.height;
					}
				}

				parameters.setJpegQuality(12);
				parameters.setPictureSize(width, height);
				camera.setParameters(parameters);
			}

			// takePicture gets this object as the shutter and JPEG callback and has no raw
			// callback. The next state waits for onPictureTaken.
			logger.log(Logger.Level.INFO, "Taking picture");
			// take picture
			camera.takePicture(this, null, this);
		} else {
			// auto focus not complete, check again later
			return new TimerTestState(this, "WAIT_AUTO_FOCUS_COMPLETE", "waitAutoFocusComplete", 250);
		}
		return new TestState(this, "WAIT_PICTURE_TAKEN", "waitPictureTaken");
	}

	public TestState waitPictureTaken() {
		if (pictureTaken.get()) {
			logger.log(Logger.Level.INFO, "Detected picture taken in wait picture taken state.");

			// The camera is closed before the observer is notified. Any taken picture makes the
			// test PASS.
			closeCamera();

			if (observer != null) {
				observer.notifyPictureReady();
			}
			setSystemResult(TestResult.TestExecutionResult.PASS);

			return new TimerTestState(this, "SHOW_PICTURE_ZOOM_INSTRUCTIONS", "showPictureZoomInstructions", 250);
		}
		// picture has not been taken yet, wait again
		return new TimerTestState(this, "WAIT_PICTURE_TAKEN", "waitPictureTaken", 250);
	}

	/**
	 * Loops every 250 ms and never returns null. It repeats the zoom hint every 6 s, except in
	 * ImageNoise audit mode or when the picture fits the display.
	 */
	public TestState showPictureZoomInstructions() {
		if (pictureTaken.get()) {
			if (!isOperatorAuditTest() || !getAuditMode().equals(AUDIT_MODE_IMAGE_NOISE)) {
				// check if we shall toast a help message to instruct the user
				// to zoom the picture
				long elapsed = System.nanoTime() - lastTimestamp;
				if (elapsed >= 6000000000L) {
					if (observer != null && !pictureFitsDisplay) {
						observer.showToast(getContext().getString(R.string.camera_test_zoom_toast_help));
					}
					lastTimestamp = System.nanoTime();
				}
			}
			return new TimerTestState(this, "SHOW_PICTURE_ZOOM_INSTRUCTIONS", "showPictureZoomInstructions", 250);
		}
		// picture has not been taken yet, wait again
		return new TimerTestState(this, "WAIT_PICTURE_TAKEN", "waitPictureTaken", 250);
	}

	@Override
	public boolean setArgument(Argument arg) {
		// Only prePictureDelay and startMode refresh the description; disableCameraFocus does not.
		// Other names go to the parent.
		if (arg.equals("prePictureDelay")) {
			// delay is in milliseconds, convert to nanoseconds
			delay = Argument.getLongValue(arg.getValue()) * 1000000L;
			updateDescription();
			return true;
		} else if (arg.equals("startMode")) {
			startMode = StartMode.fromString(arg.getValue());
			updateDescription();
			return true;
		} else if (arg.equals("disableCameraFocus")) {
			focusDisabled = Argument.getBooleanValue(arg.getValue());
			return true;
		}
		return super.setArgument(arg);
	}

	/**
	 * This method must be implemented by subclasses to update the test's
	 * description as arguments are set
	 */
	protected abstract void updateDescription();


	public int getCameraNaturalAngle() {
		return cameraNaturalAngle;
	}


	protected void setCameraNaturalAngle(int angle) {
		cameraNaturalAngle = angle;
	}


	/**
	 * Method used to set the CameraTestObserver for this test. The
	 * CameraTestObserver will be notified of camera events as they occur.
	 * 
	 * @param testObserver
	 *            the CameraTestObserver to notify of camera events
	 */
	public void setCameraTestObserver(CameraTestObserver testObserver) {
		observer = testObserver;
	}

	/**
	 * Method used to remove the CameraTestObserver for this test.
	 * 
	 * @param testObserver
	 *            the CameraTestObserver to remove
	 */
	public void clearCameraTestObserver(CameraTestObserver testObserver) {
		// Clears only when the same observer is passed, so a stale observer cannot detach a newer
		// one.
		if (observer == testObserver) {
			observer = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		logger.log(Logger.Level.INFO, "Auto focus complete with state %1$b", success);

		if (success) {
			// focus operation complete
			autoFocusComplete.set(true);
		} else {
			if (observer != null) {
				observer.showToast("Autofocus failed");
			}

			// focus failed, try again
			camera.autoFocus(this);
		}
	}

	@Override
	public void onShutter() {
		logger.log(Logger.Level.INFO, "On shuter event. Playing shutter sound");

		// play a shutter sound
		if (audioManager != null) {
			// The music volume is saved and raised to maximum so the shutter sound can be heard,
			// and onCompletion restores it. Flags 0 means no volume UI is shown.
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}

		shutterPlayer = MediaPlayer.create(getContext(), R.raw.camera_shutter);

		try {
			shutterPlayer.setOnCompletionListener(this);
			shutterPlayer.start();
		} catch (IllegalStateException e) {
			logger.log(Logger.Level.ERROR, e);
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		logger.log(Logger.Level.INFO, "Picture taken");

		// save the byte data to file
		OutputStream os = null;
		try {
			os = getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			os.write(data);
		} catch (IOException e) {
			logger.log(Logger.Level.ERROR, e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					logger.log(Logger.Level.ERROR, e);
				}
			}
		}
		pictureTaken.set(true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// shutter sound is complete, restore the previous volume
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		}
	}

	/**
	 * Method used to indicate that a picture has been requested, and should be
	 * taken immediately.
	 */
	public void requestPicture() {
		logger.log(Logger.Level.INFO, "Picture requested");
		pictureRequested.set(true);
	}

	/**
	 * Returns the start mode configured for this test
	 * 
	 * @return the start mode configured for this test
	 */
	public StartMode getMode() {
		return startMode;
	}

	/**
	 * Returns the pre-picture delay argument
	 * 
	 * @return the pre-picture delay argument
	 */
	public Long getDelay() {
		// Returns nanoseconds, not the milliseconds given in the argument.
		return delay;
	}

	/**
	 * Method used to indicate that the camera preview has been started
	 * successfully.
	 */
	public void notifyPreviewStarted() {
		logger.log(Logger.Level.INFO, "Preview started");
		previewStarted.set(true);
	}

	/**
	 * Method used to indicate that the camera preview has been stopped.
	 */
	public void notifyPreviewStopped() {
		logger.log(Logger.Level.INFO, "Preview stopped");
		previewStarted.set(false);
	}

	/**
	 * Method used to return whether or not a preview has been started
	 * successfully. Returns true if the preview has been started successfully,
	 * otherwise false.
	 * 
	 * @return true if the preview has been started successfully, otherwise
	 *         false.
	 */
	public boolean isPreviewStarted() {
		return previewStarted.get();
	}

	/**
	 * Method used to indicate that there was a failure while setting up the
	 * preview. Stores the state internally that can be read later to fail the
	 * test
	 */
	public void notifyPreviewFailure() {
		logger.log(Logger.Level.ERROR, "Preview failure");
		previewFailed.set(true);
	}

	/**
	 * Method used to indicate that the camera preview failed during preview
	 * setup. Returns the state of the internally tracked preview failed state.
	 * 
	 * @return true if the camera preview failed during setup, otherwise false.
	 */
	public boolean didPreviewFailed() {
		return previewFailed.get();
	}

	/**
	 * Method used to display a camera failure dialog for this test
	 */
	protected void displayCameraFailure() {
		if (observer != null) {
			String message = getContext().getString(R.string.camera_test_hardware_error);
			String suffix = getContext().getString(R.string.fail_html);
			observer.displayErrorMessage(message + " - " + suffix);
		}
	}

	/**
	 * Method used to cleanup any remaining resources opened by the camera
	 * system.
	 */
	public void closeCamera() {
		// Clearing the flag first makes repeated calls no-ops. The flash is turned off and the
		// preview stopped before release. The field is then nulled, so getCamera returns null
		// afterwards.
		if (isCameraOpen.get()) {
			// set the internal flag for whether or not the camera is open to
			// false
			isCameraOpen.set(false);
			// release the camera
			if (camera != null) {
				// Re-locks the camera to this process before its parameters are changed.
				camera.lock();
				Camera.Parameters params = camera.getParameters();

				String flashMode = params.getFlashMode();
				if (flashMode != null
						&& !flashMode.equals(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
					params.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
				}

				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public int getInstructionDialogMessage() {
		return R.string.camera_test_instruction_dialog;
	}

	/**
	 * Returns whether or not the camera's focus is disabled for this test
	 * instance. Returns true if the camera's focus is disabled for this test
	 * instance.
	 *
	 * @return true if the camera's focus is disabled for this test instance.
	 */
	public boolean isCameraFocusDisabled() {
		return focusDisabled;
	}

	/**
	 * Method used to get a handle to the underlying camera instance for this
	 * test.
	 *
	 * @return a handle to the underlying camera instance for this test or null
	 *         if the camera is not open.
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Method used to set whether the camera is open
	 *
	 * @param isOpen
	 *            true if the camera is open, otherwise false
	 */
	public void setIsCameraOpen(boolean isOpen) {
		isCameraOpen.set(isOpen);
	}

	/**
	 * Returns whether the camera is open
	 *
	 * @return true if the camera is open, otherwise false
	 */
	public boolean getIsCameraOpen() {
		return isCameraOpen.get();
	}

	@Override
	public List<String> getPermissions() {
		List<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.CAMERA);
		return permissions;
	}

	@Override
	public boolean doesRunInBackground() {
		return true;
	}

	/**
	 * Retrieve whether the camera used by the test is facing the front screen of the device
	 * @return true if the front-facing camera is used in this test;
	 *         false if the back-facing camera is used in this test
	 */
	public abstract boolean isFrontFacing();

	public abstract int getPictureSampleSize();


	@Override
	public boolean supportsOperatorAuditTesting() {
		return true;
	}


	/**
	 * BlackPhoto, the first entry, is also the mode setup assigns when an audit run has none.
	 */
	@Override
	public List<String> getValidTestAuditModes() {
		final List<String> modes = new ArrayList<>();
		modes.add(AUDIT_MODE_BLACK_PHOTO);
		modes.add(AUDIT_MODE_IMAGE_NOISE);
		modes.add(AUDIT_MODE_PURPLE_HUE);
		modes.add(AUDIT_MODE_BAD_QUALITY);
		modes.add(AUDIT_MODE_FOGGY);
		return modes;
	}


	@Override
	public TestState getPreconditionState() {
		return null;
	}

}

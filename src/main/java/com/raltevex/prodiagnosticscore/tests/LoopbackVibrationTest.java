/*
 * Tests the vibration motor by vibrating for five seconds while listening to the linear
 * acceleration sensor, passing only if every axis swung by more than 0.25 between its lowest and
 * highest reading. Setup resets the per-axis extremes and registers the listener, and each sensor
 * event widens those extremes. The state chain runs startVibration and then, after a timer of the
 * same length, evaluateReadings. Teardown unregisters the listener.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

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
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public class LoopbackVibrationTest extends Test implements SensorEventListener {

	/**
	 * Serves as both the vibration length and the timer delay before evaluateReadings, so the
	 * readings are judged once the vibration should be over.
	 */
	public final static int VIBRATION_DURATION_MS = 5000;

	/**
	 * Each axis spread (max minus min, in sensor units) must be strictly greater than this, so a
	 * spread of exactly 0.25 fails.
	 */
	public final static float ACCELEROMETER_DELTA_MIN = 0.25f;
	
	/**
	 * Indexes into SensorEvent.values for the three axes.
	 */
	public final static int ACCELEROMETER_X = 0;
	
	public final static int ACCELEROMETER_Y = 1;
	
	public final static int ACCELEROMETER_Z = 2;
	
	
	// Sensor manager
	private SensorManager sensorManager;

	// Accelerometer
	private Sensor accelerometer;

	// Vibrator
	private Vibrator vibrator;
	
	/**
	 * True only between startVibration and evaluateReadings; while set, every sensor event
	 * rewrites the on-screen result text.
	 */
	private boolean recording;
	
	private float minX;
	
	private float maxX;
	
	private float minY;
	
	private float maxY;
	
	private float minZ;
	
	private float maxZ;
	
	@Override
	public void init() {
		super.init();
		final DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance()
				.getDeviceDescriptor();

		setName(R.string.loopback_vibration_test_label);
		setDescription(R.string.loopback_vibration_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_vibrate.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_vibrate.png"));
		setDetailsImage("images/test_panels/vibrate_test.png");		
	}

	@Override
	public void setup() {
		super.setup();
		// Initialize variables
 		minX=1;
		// Min starts above max, so the first event sets both. For example, a lone x reading of 0.1
		// makes minX and maxX 0.1 and deltaX 0, and with no events at all deltaX stays at -2.
		maxX=-1;
		minY=1;
		maxY=-1;
 		minZ=1;
		maxZ=-1;
		

		// Get vibrator
		this.vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);

		// Get linear acceleration sensor
		this.sensorManager = (SensorManager) getContext().getSystemService(Service.SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
			if (this.accelerometer != null) {
				// The fastest delay gives the densest sampling, so short peaks of the vibration
				// are less likely to fall between events.
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_FASTEST);
			} else {
				// Without the sensor no events arrive, the extremes keep their start values, and
				// evaluateReadings cannot set a pass.
				logger.log(Logger.Level.ERROR, "Couldn't access accelerometer sensor");
			}
		} else {
			logger.log(Logger.Level.ERROR, "Sensor manager is null");
		}
 	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return BasicTestActivity.class;
	}

	@Override
	public void teardown() {
		// Unregister sensor listener
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
			recordReadings(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * The extremes are widened on every event, including events before startVibration, and the
	 * recording flag only decides whether the current x, y and z are formatted into the result
	 * text.
	 */
	private void recordReadings(SensorEvent event){
		// get readings of each axis
		final float accelerometer_x = event.values[ACCELEROMETER_X];
		final float accelerometer_y = event.values[ACCELEROMETER_Y];
		final float accelerometer_z = event.values[ACCELEROMETER_Z];
		if(accelerometer_x < minX){
			minX = accelerometer_x;
		}
		if(accelerometer_x > maxX){
			maxX = accelerometer_x;
		}
		if(accelerometer_y < minY){
			minY = accelerometer_y;
		}
		if(accelerometer_y > maxY){
			maxY = accelerometer_y;
		}
		if(accelerometer_z < minZ){
			minZ = accelerometer_z;
		}
		if(accelerometer_z > maxZ){
			maxZ = accelerometer_z;
		}

		if(recording){
			setResults(String.format(getContext().getString(R.string.loopback_vibration_test_accelerometer_readings), accelerometer_x, accelerometer_y, accelerometer_z));
		}
	}
	
	@Override
	public TestState getFirstRunState() {
		return new TestState(this, "START_VIBRATION", "startVibration");
	}

	public TestState startVibration() {
		// Vibrator.vibrate takes milliseconds, and recording is switched on right after so the
		// live readings show during the vibration.
		this.vibrator.vibrate(VIBRATION_DURATION_MS);
		recording = true;
		return new TimerTestState(this, "EVALUATE_READINGS", "evaluateReadings", VIBRATION_DURATION_MS);
	}

	public TestState evaluateReadings() {
		recording = false;
		final float deltaX = maxX - minX;
		final float deltaY = maxY - minY;
		final float deltaZ = maxZ - minZ;
		// All three axes must move; if any delta is 0.25 or less, this method sets no result.
		if((deltaX > ACCELEROMETER_DELTA_MIN) && (deltaY > ACCELEROMETER_DELTA_MIN) && (deltaZ > ACCELEROMETER_DELTA_MIN)){
			setSystemResult(TestResult.TestExecutionResult.PASS);
		}
		logger.log(Logger.Level.INFO, String.format("deltaX %f deltaY %f deltaZ %f", deltaX, deltaY, deltaZ));
		// Returns no next state.
		return null;
	}
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.LOOPBACK_VIBRATION;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}
}

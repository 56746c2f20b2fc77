/*
 * Runs the accelerometer and gyroscope checks as one step-by-step state machine. init builds one
 * inner test of each kind, and reads the order of steps from the device descriptor. Each public
 * step method hands its work to the matching method on an inner test. While that inner test still
 * returns its own waiting state, the step schedules itself again on a timer. Once the inner test
 * moves past that state, nextState takes the next entry from the sequence. setup has to run before
 * the first state, because it resets the step index, the calibration flag and the inner tests'
 * parameters.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.MotionSensorTestActivity;

import java.util.List;

/**
 * 
 * 
 * The motion sensor test which combines both the accelerometer and gyroscope tests
 * 
 * The number of rotations to run can be set from 1 to 3.
 * 
 * 
 */
public class MotionSensorTest extends MotionSensorBaseTest {

	/**
	 * 
	 * Enum to provide names to the various steps of the Motion Sensor test
	 */
	public static enum MotionSensorTestSteps {
		/**
		 * Each constant's name() becomes the state name, and functionName is the method-name
		 * string passed to TestState; each one matches a public method of this class below.
		 */
		WAIT_FOR_FIRST_GYRO_VALUES("waitForFirstGyroValues"), WAIT_NEGATIVE_Z_TARGET("waitNegativeZTarget"), COUNTER_CLOCKWISE_X_ROTATION("counterclockwiseXRotation"), COUNTER_CLOCKWISE_X_ROTATION_FOR_LANDSCAPE(
				"counterclockwiseXRotationForLandscape"), WAIT_NEGATIVE_Y_TARGET("waitNegativeYTarget"), WAIT_POSITIVE_Y_TARGET("waitPositiveYTarget"), CLOCKWISE_Z_ROTATION(
				"clockwiseZRotation"), WAIT_POSITIVE_X_TARGET("waitPositiveXTarget"), COUNTER_CLOCKWISE_Y_ROTATION("counterclockwiseYRotation"), CLOCKWISE_Y_ROTATION(
				"clockwiseYRotation"), WAIT_KEEP_DEVICE_FLAT("keepDeviceFlat"), DISPLAY_RESULTS("displayResults");

		/**
		 * The method-name string given to TestState for this step; it is set once by the
		 * constructor.
		 */
		String functionName;

		MotionSensorTestSteps(String name) {
			this.functionName = name;
		}

	}


	/**
	 * setArgument recognises these two argument names; any other argument goes to the parent
	 * class.
	 */
	public static final String STEPS_ARGUMENT_NAME          = "runSteps";
	public static final String ROTATION_COMPLETED_THRESHOLD_ARGUMENT_NAME = "rotationCompletedThreshold";

 

	// setup various parameters
	private int                                 runSteps;
	/**
	 * Position in steps of the entry that nextState returns next; setup resets it to 0.
	 */
	private int	                               stepIndex;

	/**
	 * The list comes from the device descriptor, so its order, not the order of the enum, decides
	 * the sequence of steps.
	 */
	private List<MotionSensorTestSteps>        steps;

	/**
	 * Only reaches the gyroscope test in setup, so a value given through setArgument takes effect
	 * at the next setup; the default is 67.5.
	 */
	private float		                       rotationThreshold;

	
	/**
	 * Holds the Sensor type constant of the inner test that drives the current step, and
	 * getPercentageCompleted uses it to choose whose progress to report.
	 */
	private int                                activeSensor;
	
	/**
	 * Makes calibrateOnce apply the gyroscope calibration only once per run; setup clears it.
	 */
	private boolean                            calibrated;
	/**
	 * Latest result text from the inner accelerometer test; while an accelerometer step is
	 * waiting, it copies this text into this test's own results.
	 */
	private String                             lastResult    = "";
	private DeviceDescriptor                   deviceDescriptor;
	
	private AccelerometerTest                  accelerometerTest;
	private GyroscopeTest                      gyroscopeTest;


	@Override
	public void init() {

		super.init();
		
		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		setName(R.string.motion_sensors_test_label);
		setDescription(R.string.motion_sensors_test_description);

		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_gyroscope.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_gyroscope.png"));

		
		// The override keeps the inner accelerometer test's result strings in lastResult instead
		// of showing them itself, and skips the assignment when the text has not changed.
		accelerometerTest = new AccelerometerTest() {
			
			@Override
			public void setResults(String s) {
			    
			    if (lastResult.equals(s)) {
			    	
			    	// do nothing if the result strings are the same
			    	return;
			    }
			    
			    lastResult = s;
			}
			
		};
		
		accelerometerTest.init();
		
		// The gyroscope's result strings are dropped; each rotation step shows its own instruction
		// string instead.
		gyroscopeTest = new GyroscopeTest() {
			
			@Override
			public void setResults(String s) {
				
			}
		};
		gyroscopeTest.init();
		
		
		// Defaults until setArgument overrides them: all three rotation cut-off points are active
		// (see runSteps checks) and the threshold is 67.5.
		runSteps = 3;
		rotationThreshold = 67.5f;
		
		steps = deviceDescriptor.getMotionSensorTestSequence();
		
	}


	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return (MotionSensorTestActivity.class);
	}


	@Override
	public void setup() {

		stepIndex = 0;
		calibrated = false;
		
		accelerometerTest.setup();
		gyroscopeTest.setup();
		
		// The same stable-time value is given to the gyroscope as its steady time below.
		accelerometerTest.setStableTimeElapse(1000000000L);
		accelerometerTest.setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
		
		gyroscopeTest.setMaxValueDeltaOnCalibration(0.15f);
		// The threshold is applied here, so it is the value held when setup runs that counts.
		gyroscopeTest.setRotationCompletedThreshold(rotationThreshold);
		gyroscopeTest.setPhoneSteadyTime(1000000000L); 
		
	}


	@Override
	public void teardown() {
		
		accelerometerTest.teardown();
		gyroscopeTest.teardown();
	}


	@Override
	public float getPercentageCompleted() {
		
		// Progress follows whichever inner test the last step marked as active; before any step
		// has run, activeSensor is still 0, so this returns 0.
		if (activeSensor == Sensor.TYPE_ACCELEROMETER) {
			return accelerometerTest.getPercentageCompleted();
		} else if (activeSensor == Sensor.TYPE_GYROSCOPE) {
			return gyroscopeTest.getPercentageCompleted();
		} else {
		
			return 0.0f;
		}
	}


	/**
	 * Takes the entry at stepIndex and then advances it, so each finished step consumes exactly
	 * one list entry; jumps straight to DISPLAY_RESULTS leave stepIndex unchanged.
	 */
	private TestState nextState() {
		
		MotionSensorTestSteps nextStep = steps.get(stepIndex);
		stepIndex++;

		return new TestState(this, nextStep.name(), nextStep.functionName);
	}


	@Override
	public TestState getFirstRunState() {
		return nextState();
	}

	
	/**
	 * 
	 * If necessary, calibrate the Gyroscope test.
	 * 
	 */
	private void calibrateOnce () {
		
		if (!calibrated) {
			
			// Uses the gyroscope averages at the moment the first rotation step runs as the
			// calibration, so later rotation steps keep that same calibration.
			gyroscopeTest.setCalibration(gyroscopeTest.getSensorAverageValues());
			calibrated = true;
		}
	}

	/**
	 * Waits until gyro data has been initialized
	 */
	public TestState waitForFirstGyroValues() {
		
		activeSensor = Sensor.TYPE_GYROSCOPE;
		
		setResults(getContext().getString(R.string.gyroscope_test_waiting));

		TestState retVal = gyroscopeTest.waitForFirstGyroValues();

		// If the inner test hands back its own waiting state, there are no gyro values yet, and
		// this step polls itself again after 250.
		if (retVal.getName().equals("WAIT_FOR_FIRST_GYRO_VALUES")) {
			return new TimerTestState(this, MotionSensorTestSteps.WAIT_FOR_FIRST_GYRO_VALUES.name(), MotionSensorTestSteps.WAIT_FOR_FIRST_GYRO_VALUES.functionName, 250);

		}

		return (nextState());
	}
	
	
	/**
	 * 
	 * Complete the accelerometer test on a flat surface with face up
	 */
	public TestState waitNegativeZTarget() {

		activeSensor = Sensor.TYPE_ACCELEROMETER;
		
		setDetailsImage("images/test_panels/accelerometer_simple_test_z_negative.png");

		TestState retVal = accelerometerTest.waitNegativeZTarget();
		
		// A state with the same name means the target has not been reached yet: the accelerometer
		// text is mirrored and the step polls again after 50.
		if (retVal.getName().equals("WAIT_NEGATIVE_Z_TARGET")) {
			setResults(lastResult);
			return (new TimerTestState(this, MotionSensorTestSteps.WAIT_NEGATIVE_Z_TARGET.name(), MotionSensorTestSteps.WAIT_NEGATIVE_Z_TARGET.functionName, 50));
		}

		return nextState();
	}


	/**
	 * 
	 * Complete the 1st step of the gyro test - a counterclockwise rotation around the X axis
	 */
	public TestState counterclockwiseXRotation() {

		calibrateOnce();
		activeSensor = Sensor.TYPE_GYROSCOPE;
		
		setDetailsImage("images/test_panels/gyroscope_test_x_counterclockwise.png");

		setResults(getContext().getString(R.string.motion_sensors_test_rotate_1));

		TestState retVal = gyroscopeTest.counterclockwiseXRotation();

		// For gyroscope steps the check compares the function name of the inner state, not its
		// name; a match means the rotation has not finished yet.
		if (retVal.getFunctionName().equals("counterclockwiseXRotation")) {
			return new TimerTestState(this, MotionSensorTestSteps.COUNTER_CLOCKWISE_X_ROTATION.name(), MotionSensorTestSteps.COUNTER_CLOCKWISE_X_ROTATION.functionName, 50);
		}
		
		// With runSteps set to 1 the run ends after this first rotation and goes straight to the
		// results, whatever is left in steps.
		if (runSteps == 1) {
			
			return new TestState(this, MotionSensorTestSteps.DISPLAY_RESULTS.name(), MotionSensorTestSteps.DISPLAY_RESULTS.functionName);
		}
		
		return nextState();
	}
	
	/**
	 * 
	 * Complete a counterclockwise X rotation with the phone in landscape mode.
	 */
	public TestState counterclockwiseXRotationForLandscape() {

		calibrateOnce();
		activeSensor = Sensor.TYPE_GYROSCOPE;		
		setDetailsImage("images/test_panels/gyroscope_test_x_counterclockwise.png");

		setResults(getContext().getString(R.string.motion_sensors_test_rotate_3));

		TestState retVal = gyroscopeTest.counterclockwiseXRotation();

		// This step reuses the inner counterclockwiseXRotation, so it compares against that
		// function name but polls itself again under its own landscape step name.
		if (retVal.getFunctionName().equals("counterclockwiseXRotation")) {
			return new TimerTestState(this, MotionSensorTestSteps.COUNTER_CLOCKWISE_X_ROTATION_FOR_LANDSCAPE.name(), MotionSensorTestSteps.COUNTER_CLOCKWISE_X_ROTATION_FOR_LANDSCAPE.functionName, 50);
		}
		
		// As in counterclockwiseXRotation, runSteps 1 ends the run here.
		if (runSteps == 1) {
			
			return new TestState(this, MotionSensorTestSteps.DISPLAY_RESULTS.name(), MotionSensorTestSteps.DISPLAY_RESULTS.functionName);
		}
		
		return nextState();
	}

	
	/**
	 * 
	 * accelerometer test - positive y axis (top of phone) pointing up
	 */
	public TestState waitPositiveYTarget() {

		activeSensor = Sensor.TYPE_ACCELEROMETER;
		
		setDetailsImage("images/test_panels/accelerometer_simple_test_y_positive.png");

		TestState retVal = accelerometerTest.waitPositiveYTarget();
		
		if (retVal.getName().equals("WAIT_POSITIVE_Y_TARGET")) {
			setResults(lastResult);
			return (new TimerTestState(this, MotionSensorTestSteps.WAIT_POSITIVE_Y_TARGET.name(), MotionSensorTestSteps.WAIT_POSITIVE_Y_TARGET.functionName, 50));
		}

		return nextState();
	}


	/**
	 * 
	 * accelerometer test - negative y axis target
	 */
	public TestState waitNegativeYTarget() {

		activeSensor = Sensor.TYPE_ACCELEROMETER;
		
		setDetailsImage("images/test_panels/accelerometer_simple_test_y_negative.png");


		TestState retVal = accelerometerTest.waitNegativeYTarget();
		
		if (retVal.getName().equals("WAIT_NEGATIVE_Y_TARGET")) {
			setResults(lastResult);
			return (new TimerTestState(this, MotionSensorTestSteps.WAIT_NEGATIVE_Y_TARGET.name(), MotionSensorTestSteps.WAIT_NEGATIVE_Y_TARGET.functionName, 50));
		}

		return nextState();
	}




	/**
	 * 
	 * Complete the 2nd step of the gyro test - a clockwise rotation around the Z axis
	 */
	public TestState clockwiseZRotation() {

		calibrateOnce();
		activeSensor = Sensor.TYPE_GYROSCOPE;
		
		setDetailsImage("images/test_panels/gyroscope_test_z_clockwise.png");

		setResults(getContext().getString(R.string.motion_sensors_test_rotate_2));

		TestState retVal = gyroscopeTest.clockwiseZRotation();

		if (retVal.getFunctionName().equals("clockwiseZRotation")) {
			return new TimerTestState(this, MotionSensorTestSteps.CLOCKWISE_Z_ROTATION.name(), MotionSensorTestSteps.CLOCKWISE_Z_ROTATION.functionName, 50);
		}

		
		// With runSteps 2 the run ends after the Z rotation; with 3, the remaining steps come from
		// the list in order.
		if (runSteps == 2) {
			
			return new TestState(this, MotionSensorTestSteps.DISPLAY_RESULTS.name(), MotionSensorTestSteps.DISPLAY_RESULTS.functionName);
		}

		return (nextState());
	}
	

	
	/**
	 * 
	 * accelerometer test - positive x axis target
	 */
	public TestState waitPositiveXTarget() {

		activeSensor = Sensor.TYPE_ACCELEROMETER;
		
		setDetailsImage("images/test_panels/accelerometer_simple_test_x_positive.png");
		
		TestState retVal = accelerometerTest.waitPositiveXTarget();
		
		if (retVal.getName().equals("WAIT_POSITIVE_X_TARGET")) {
			setResults(lastResult);
			return (new TimerTestState(this, MotionSensorTestSteps.WAIT_POSITIVE_X_TARGET.name(), MotionSensorTestSteps.WAIT_POSITIVE_X_TARGET.functionName, 50));
		}

		return nextState();
	}

	
	/**
	 * 
	 * Gyro test - a clockwise rotation around the Y axis.
	 */
	public TestState clockwiseYRotation() {

		calibrateOnce();
		activeSensor = Sensor.TYPE_GYROSCOPE;
		
		setDetailsImage("images/test_panels/gyroscope_test_y_clockwise.png");

		setResults(getContext().getString(R.string.motion_sensors_test_rotate_3));

		TestState retVal = gyroscopeTest.clockwiseYRotation();

		if (retVal.getFunctionName().equals("clockwiseYRotation")) {
			return new TimerTestState(this, MotionSensorTestSteps.CLOCKWISE_Y_ROTATION.name(), MotionSensorTestSteps.CLOCKWISE_Y_ROTATION.functionName, 50);
		}

		return (nextState());
	}

	/**
	 * 
	 * Gyro test - a counterclockwise rotation around the Y axis.
	 */
	public TestState counterclockwiseYRotation() {
		
		calibrateOnce();
		activeSensor = Sensor.TYPE_GYROSCOPE;
		
		setDetailsImage("images/test_panels/gyroscope_test_y_counterclockwise.png");

		setResults(getContext().getString(R.string.motion_sensors_test_rotate_1));

		TestState retVal = gyroscopeTest.counterclockwiseYRotation();

		if (retVal.getFunctionName().equals("counterclockwiseYRotation")) {
			return new TimerTestState(this, MotionSensorTestSteps.COUNTER_CLOCKWISE_Y_ROTATION.name(), MotionSensorTestSteps.COUNTER_CLOCKWISE_Y_ROTATION.functionName, 50);
		}

		return (nextState());
	}
	
	
	
	
	/**
	 * 
	 * Complete the accelerometer test on a flat surface
	 */
	public TestState keepDeviceFlat() {

		activeSensor = Sensor.TYPE_ACCELEROMETER;
		
		setDetailsImage("images/test_panels/accelerometer_simple_test_z_negative.png");

		// Reuses the accelerometer's face-up target and its WAIT_NEGATIVE_Z_TARGET state name, but
		// polls itself again under the WAIT_KEEP_DEVICE_FLAT step.
		TestState retVal = accelerometerTest.waitNegativeZTarget();
		
		if (retVal.getName().equals("WAIT_NEGATIVE_Z_TARGET")) {
			setResults(lastResult);
			return (new TimerTestState(this, MotionSensorTestSteps.WAIT_KEEP_DEVICE_FLAT.name(), MotionSensorTestSteps.WAIT_KEEP_DEVICE_FLAT.functionName, 50));
		}

		return nextState();
	}
	
	
	/**
	 * When the rotation tests are completed, show the results as a PASS.  
	 */
	public TestState displayResults() {

		activeSensor = Sensor.TYPE_GYROSCOPE;
		// Marks the rotation checks as finished on the inner gyroscope test, records PASS, and
		// returns no next state.
		gyroscopeTest.rotationVerificationCompleted();
		
		//store PASS result and then get out
		setResults(getContext().getString(R.string.motion_sensors_test_completed) + " - " + getContext().getString(R.string.pass_html));
		setSystemResult(TestResult.TestExecutionResult.PASS);
		return (null);
	}
	
	
	@Override
	public void addAverageObserver(MotionSensorBaseTest.AverageObserver observer) {
		// The observer is registered here and on both inner tests, so it receives averages from
		// either sensor; removeAverageObserver undoes all three registrations.
		super.addAverageObserver(observer);

		accelerometerTest.addAverageObserver(observer);
		gyroscopeTest.addAverageObserver(observer);
	}
	
	
	@Override
	public void removeAverageObserver(MotionSensorBaseTest.AverageObserver observer) {
		super.removeAverageObserver(observer);
		
		accelerometerTest.removeAverageObserver(observer);
		gyroscopeTest.removeAverageObserver(observer);
	}


	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.MOTION_SENSORS;
	}


	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

	@Override
	public boolean setArgument(Argument argument) {

		if (argument.equals(STEPS_ARGUMENT_NAME)) {

			// The value is clamped to 1..3; for example, 0 becomes 1 and 5 becomes 3.
			runSteps = Argument.getIntegerValue(argument.getValue());
			if (runSteps < 1) {
				runSteps = 1;
			} else if (runSteps > 3) {
				runSteps = 3;
			}
			return (true);

		} else if (argument.equals(ROTATION_COMPLETED_THRESHOLD_ARGUMENT_NAME)) {

			// The threshold is read as an integer and stored as a float, so 90 becomes 90.0f and a
			// fraction cannot be given.
			rotationThreshold = Argument.getIntegerValue(argument.getValue()).intValue();
			return (true);
		}

		return (super.setArgument(argument));
	}



	@Override
	public int getSensorType() {
		return 0;
	}

	@Override
	public boolean doesRunInBackground() {
		return true;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}
	
	@Override
	public boolean isOrientationLocked () {
		return true;
	}
	
	@Override
	public boolean isImageAutoRotate () {
		return(false);
	}
}

/*
 * Tests the magnetic field sensor by having the user point each axis positive and then negative
 * until the averaged reading on that axis passes the device threshold, outweighs the other two
 * axes combined, and holds for a set time. Setup builds six MagnetoAxis records, each naming the
 * state method that follows it, ordered by screen orientation. Each axis state either starts
 * polling through waitForTargetReach or, if disabled by an argument, jumps ahead. Polling shares
 * the hold counters with waitForIntetrenceToGo, and the last axis leads to
 * magnetoVerificationCompleted.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.app.Service;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

import java.util.Map;

public class MagnetometerTest extends MotionSensorBaseTest {

	// Time required for the measured value to be valid
    // The default value is set to 3 seconds
	private long stableTimeNanos = 3 * 1000000000L;
	
	// Time spent holding the target value
	private long stableElapsedNanos;

	// Time of last detected sample
	private long lastSampleNanos;
	
	// Current magneto axis to measure
	private MagnetoAxis currentMagnetoAxis;
	
	/**
	 * The six axis records are rebuilt on every setup; their next-state names form the run order,
	 * and each axis state stores its image path and instruction text into its record.
	 */
	private MagnetoAxis positiveXAxis;
	
	private MagnetoAxis negativeXAxis;
	
	private MagnetoAxis positiveYAxis;
	
	private MagnetoAxis negativeYAxis;
	
	private MagnetoAxis positiveZAxis;
	
	private MagnetoAxis negativeZAxis;
	
	// Vibrate time when a valid measure is captured
	private long vibrateTimeMs = 250L;

	// Device vibration
	private Vibrator vibrator;
	
	// Last logged readings
	private String lastLoggedReadings;
	
	// Device descriptor providing the magnetic thresholds
	private DeviceDescriptor deviceDescriptor;
	
	// Axes enabled for testing
	private boolean positiveXEnabled = true;
	
	/**
	 * Each flag is set by its test...Axis argument; a false flag makes the matching state skip
	 * straight to the record's next state, so the chain still reaches
	 * magnetoVerificationCompleted.
	 */
	private boolean negativeXEnabled = true;
	
	private boolean positiveYEnabled = true;
	
	private boolean negativeYEnabled = true;
	
	private boolean positiveZEnabled = true;
	
	private boolean negativeZEnabled = true;
	
	
	@Override
	public void init() {
		super.init();
		deviceDescriptor = DeviceDescriptorManager.getInstance()
				.getDeviceDescriptor();

		setName(R.string.magnetometer_test_label);
		setDescription(R.string.magnetometer_test_description);
		setIconImage(deviceDescriptor
                .getFileDrawable("images/test_icons/test_icon_magnetometer.png"));
		setThumbnail(deviceDescriptor
                .getFileDrawable("images/test_icons/test_icon_magnetometer.png"));
	}

	/**
	 * Handles this test's own keys, returning true for each, and passes every other argument to
	 * the base class.
	 */
	@Override
	public boolean setArgument(Argument argument) {
		if (argument.equals("waitStableTimeInMs")) {
			// The L suffix makes this long arithmetic, so 3000 ms gives 3,000,000,000 ns without
			// int overflow.
			stableTimeNanos = Argument.getIntegerValue(argument.getValue()) * 1000000L;
			return true;
		} else if (argument.equals("testPositiveXAxis")) {
			positiveXEnabled = Argument.getBooleanValue(argument.getValue());
			return true;
		} else if (argument.equals("testNegativeXAxis")) {
			negativeXEnabled = Argument.getBooleanValue(argument.getValue());
			return true;
		} else if (argument.equals("testPositiveYAxis")) {
			positiveYEnabled = Argument.getBooleanValue(argument.getValue());
			return true;
		} else if (argument.equals("testNegativeYAxis")) {
			negativeYEnabled = Argument.getBooleanValue(argument.getValue());
			return true;
		} else if (argument.equals("testPositiveZAxis")) {
			positiveZEnabled = Argument.getBooleanValue(argument.getValue());
			return true;
		} else if (argument.equals("testNegativeZAxis")) {
			negativeZEnabled = Argument.getBooleanValue(argument.getValue());
			return true;
		} else if (argument.equals("vibrateTimeInMs")) {
			vibrateTimeMs = Argument.getIntegerValue(argument.getValue()).longValue();
			return true;
		}
		
		return super.setArgument(argument);
	}
	
	@Override
	public void setup() {
		super.setup();
		
		ScreenOrientationManager screenOrientationManager = ScreenOrientationManager.getInstance();
        ScreenOrientation screenOrientation = screenOrientationManager.getScreenOrientation();
		
        // In PORTRAIT_NORMAL the visit order is +X, +Y, -X, -Y, +Z, -Z; otherwise it is -X, -Y,
        // +X, +Y, +Z, -Z. Each record holds the method to run after its own axis, so the entry
        // state in getFirstRunState must name the first axis of the same order.
        if (screenOrientation == ScreenOrientation.PORTRAIT_NORMAL) {
    		positiveXAxis = new MagnetoAxis("getPositiveY", Axis.X, true);
    		positiveYAxis = new MagnetoAxis("getNegativeX", Axis.Y, true);
    		negativeXAxis = new MagnetoAxis("getNegativeY", Axis.X, false);
    		negativeYAxis = new MagnetoAxis("getPositiveZ", Axis.Y, false);
    		positiveZAxis = new MagnetoAxis("getNegativeZ", Axis.Z, true);
    		negativeZAxis = new MagnetoAxis("magnetoVerificationCompleted", Axis.Z, false);
        } else {
        	negativeXAxis = new MagnetoAxis("getNegativeY", Axis.X, false);
    		negativeYAxis = new MagnetoAxis("getPositiveX", Axis.Y, false);
    		positiveXAxis = new MagnetoAxis("getPositiveY", Axis.X, true);
    		positiveYAxis = new MagnetoAxis("getPositiveZ", Axis.Y, true);
    		positiveZAxis = new MagnetoAxis("getNegativeZ", Axis.Z, true);
    		negativeZAxis = new MagnetoAxis("magnetoVerificationCompleted", Axis.Z, false);
        }
        
		// Valid measured value
		stableElapsedNanos = 0;
		// Gives the first poll a base time; if that poll already finds the target held, the time
		// since setup counts toward the hold.
		lastSampleNanos = System.nanoTime();

		// Get vibrator
		vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);		
	}
	@Override
	public int getSensorType() {
		return Sensor.TYPE_MAGNETIC_FIELD;
	}
	
	@Override
	public boolean doesRunInBackground() {
		// Run in background
		return true;
	}

	/**
	 * Enters the axis chain after 100 ms at the first axis of the order built in setup. The
	 * orientation is read again here, so both reads must agree for the chain to cover all six
	 * steps.
	 */
	@Override
 	public TestState getFirstRunState() {
        ScreenOrientationManager screenOrientationManager = ScreenOrientationManager.getInstance();
        ScreenOrientation screenOrientation = screenOrientationManager.getScreenOrientation();
		
        if (screenOrientation == ScreenOrientation.PORTRAIT_NORMAL) {
    		return new TimerTestState(this, "REFRESH_MAGNETO_VALUE", "getPositiveX", 100);
        } else {
    		return new TimerTestState(this, "REFRESH_MAGNETO_VALUE", "getNegativeX", 100);
        }
	}


	/**
	 * All six axis states follow this pattern. Each makes its record current and stores its panel
	 * image, then either shows the panel and instruction and starts polling, or logs the skip and
	 * moves to the record's next state without polling.
	 */
	public TestState getPositiveX() {
		currentMagnetoAxis = positiveXAxis;
		currentMagnetoAxis.setImagePath("images/test_panels/magnetometer_x_positive.png");
		if (positiveXEnabled) {
			setDetailsImage(currentMagnetoAxis.getImagePath());
			currentMagnetoAxis.setInstructionString(getContext()
					.getString(R.string.magnetometer_test_x_positive_instructions));
			// The instruction must be set before polling, since checkTargetStability starts every
			// result text with it.
			return new TestState(this, "MONITOR_VALUES", "waitForTargetReach");
		} else {
			logger.log(Logger.Level.INFO, "Skipping axis " + currentMagnetoAxis.toString());
			// A disabled axis never reaches checkTargetStability, so no hold time is required for
			// it.
			return new TestState(this, "AXIS_SKIPPED_MOVING_NEXT_STATE", currentMagnetoAxis.getNextState());
		}
	}

	public TestState getNegativeX() {
		currentMagnetoAxis = negativeXAxis;
		currentMagnetoAxis.setImagePath("images/test_panels/magnetometer_x_negative.png");
		if (negativeXEnabled) {
			setDetailsImage(currentMagnetoAxis.getImagePath());
			currentMagnetoAxis.setInstructionString(getContext()
					.getString(R.string.magnetometer_test_x_negative_instructions));
			return new TestState(this, "MONITOR_VALUES", "waitForTargetReach");
		} else {
			logger.log(Logger.Level.INFO, "Skipping axis " + currentMagnetoAxis.toString());
			return new TestState(this, "AXIS_SKIPPED_MOVING_NEXT_STATE", currentMagnetoAxis.getNextState());
		}
	}

	public TestState getPositiveY() {
		currentMagnetoAxis = positiveYAxis;
		currentMagnetoAxis.setImagePath("images/test_panels/magnetometer_y_positive.png");
		if (positiveYEnabled) {
			setDetailsImage(currentMagnetoAxis.getImagePath());
			currentMagnetoAxis.setInstructionString(getContext()
					.getString(R.string.magnetometer_test_y_positive_instructions));
			return new TestState(this, "MONITOR_VALUES", "waitForTargetReach");
		} else {
			logger.log(Logger.Level.INFO, "Skipping axis " + currentMagnetoAxis.toString());
			return new TestState(this, "AXIS_SKIPPED_MOVING_NEXT_STATE", currentMagnetoAxis.getNextState());
		}
	}

	public TestState getNegativeY() {
		currentMagnetoAxis = negativeYAxis;
		currentMagnetoAxis.setImagePath("images/test_panels/magnetometer_y_negative.png");
		if (negativeYEnabled) {
			setDetailsImage(currentMagnetoAxis.getImagePath());
			currentMagnetoAxis.setInstructionString(getContext()
					.getString(R.string.magnetometer_test_y_negative_instructions));
			return new TestState(this, "MONITOR_VALUES", "waitForTargetReach");
		} else {
			logger.log(Logger.Level.INFO, "Skipping axis " + currentMagnetoAxis.toString());
			return new TestState(this, "AXIS_SKIPPED_MOVING_NEXT_STATE", currentMagnetoAxis.getNextState());
		}
	}

	public TestState getPositiveZ() {
		currentMagnetoAxis = positiveZAxis;
		currentMagnetoAxis.setImagePath("images/test_panels/magnetometer_z_positive.png");
		if (positiveZEnabled) {
			setDetailsImage(currentMagnetoAxis.getImagePath());
			currentMagnetoAxis.setInstructionString(getContext()
					.getString(R.string.magnetometer_test_z_positive_instructions));
			return new TestState(this, "MONITOR_VALUES", "waitForTargetReach");
		} else {
			logger.log(Logger.Level.INFO, "Skipping axis " + currentMagnetoAxis.toString());
			return new TestState(this, "AXIS_SKIPPED_MOVING_NEXT_STATE", currentMagnetoAxis.getNextState());

		}
	}

	/**
	 * Negative Z comes last in both orders, so its record leads to magnetoVerificationCompleted
	 * whether it is polled or skipped.
	 */
	public TestState getNegativeZ() {
		currentMagnetoAxis = negativeZAxis;
		currentMagnetoAxis.setImagePath("images/test_panels/magnetometer_z_negative.png");
		if (negativeZEnabled) {
			setDetailsImage(currentMagnetoAxis.getImagePath());
			currentMagnetoAxis.setInstructionString(getContext()
					.getString(R.string.magnetometer_test_z_negative_instructions));
			return new TestState(this, "MONITOR_VALUES", "waitForTargetReach");
		} else {
			logger.log(Logger.Level.INFO, "Skipping axis " + currentMagnetoAxis.toString());
			return new TestState(this, "AXIS_SKIPPED_MOVING_NEXT_STATE", currentMagnetoAxis.getNextState());
		}
	}

	/**
	 * Reached through negativeZAxis's next state once every enabled axis has held its target; it
	 * sets PASS and returns no next state.
	 */
	public TestState magnetoVerificationCompleted() {	
		final String completedString = getContext().getString(
				R.string.magnetometer_test_completed);
		final String passString = getContext().getString(R.string.pass_html);
		setSystemResult(TestResult.TestExecutionResult.PASS);
		setResults(completedString + " - " + passString);
		return null;
	}

	/**
	 * Restores the axis panel on each poll, since an interference spell replaces it with the
	 * interference image.
	 */
	public TestState waitForTargetReach() {
		setDetailsImage(currentMagnetoAxis.getImagePath());
		return checkTargetStability();
	}

	/**
	 * Polls every 42 ms while any averaged axis magnitude exceeds the interference threshold,
	 * showing the readings with the interference message.
	 */
	public TestState waitForIntetrenceToGo() {
		Map<Axis, Float> sensorAverageValues = getSensorAverageValues();
		setResults(currentMagnetoAxis.getInstructionString()
				+ "<br>X :" + sensorAverageValues.get(Axis.X).intValue()
				+ "     Y :" + sensorAverageValues.get(Axis.Y).intValue()
				+ "     Z :" + sensorAverageValues.get(Axis.Z).intValue()
				+ "<br><br>"
				+ getContext().getString(
						R.string.magnetometer_test_magnetic_interference));
		
		for (Axis axis : sensorAverageValues.keySet()) {
			if (Math.abs(sensorAverageValues.get(axis)) > deviceDescriptor
					.getMagneticInterferenceThreshold()) {
				return new TimerTestState(this, "WAIT_FOR_INTERFERENCE_TO_CLEAR",
						"waitForIntetrenceToGo", 42);
			}
		}
		// Restarting the sample clock keeps the interference wait out of the next hold;
		// stableElapsedNanos was already zeroed when interference was detected.
		lastSampleNanos = System.nanoTime();
		return new TimerTestState(this, "WAIT_FOR_CORRECT_VALUE",
				"waitForTargetReach", 42);
	}

	/**
	 * Judges one poll of the averaged readings. The current axis must reach the signed threshold,
	 * and its magnitude must be at least the sum of the other two magnitudes. Consecutive good
	 * polls add their nanosecond gaps to stableElapsedNanos, and a bad poll resets it, so only
	 * unbroken holding counts.
	 */
	private TestState checkTargetStability() {
		Map<Axis, Float> sensorAverageValues = getSensorAverageValues();
		StringBuilder stringBuilder = new StringBuilder();
		Axis current = currentMagnetoAxis.getCurrentAxis();
		float currentValue = sensorAverageValues.get(current);
		float otherValuesSum = 0.0f;
		stringBuilder.append(currentMagnetoAxis.getInstructionString());
		String readings = "X :" + sensorAverageValues.get(Axis.X).intValue() 
				+ " - Y :" + sensorAverageValues.get(Axis.Y).intValue() 
				+ " - Z :" + sensorAverageValues.get(Axis.Z).intValue();
		// Logs only when the integer-truncated readings change, keeping the frequent polls from
		// flooding the log.
		if(!readings.equals(lastLoggedReadings)){
			Log.i("AccelerometerTest", readings);
			lastLoggedReadings = readings;
		}
		boolean correctPlacement = false;
		for (Axis axis : sensorAverageValues.keySet()) {
			// Any axis above the interference threshold zeroes the hold and diverts to
			// waitForIntetrenceToGo, even if placement on the current axis is right.
			if (Math.abs(sensorAverageValues.get(axis)) > deviceDescriptor
					.getMagneticInterferenceThreshold()) {
				stringBuilder.append("<br><br>")
						.append(getContext().getString(
								R.string.magnetometer_test_magnetic_interference));
				setResults(stringBuilder.toString());
				setDetailsImage("images/test_panels/magnetometer_interference.png");
				stableElapsedNanos = 0;
				lastSampleNanos = System.nanoTime();
				return new TimerTestState(this, "WAIT_FOR_INTERFERENCE_TO_CLEAR",
						"waitForIntetrenceToGo", 42);
			}
			if (axis == current) {
				correctPlacement = false;
				if (currentMagnetoAxis.getPositiveValue()) {
					// Reaching the threshold exactly counts, since the comparison is >= here and
					// <= the negated threshold for a negative axis.
					if (currentValue >= deviceDescriptor.getMagneticThreshold()) {
						// Correctly placed in positive value
						correctPlacement = true;
					}
				} else {
					if (currentValue <= -deviceDescriptor
							.getMagneticThreshold()) {
						// Correctly placed in negative value
						correctPlacement = true;
					}
				}
			} else {
				otherValuesSum += Math.abs(sensorAverageValues.get(axis));
			}
		}

		// Check if current value outweighs the other axes together
		boolean error = false;
		// Example: current Z at -40 with X 10 and Y 15 gives 40 against 25, so there is no error;
		// with X at 30 the sum is 45 and the hold resets. Equal values are accepted.
		if (Math.abs(currentValue) < otherValuesSum) {
			error = true;
		}
		
		if (error != true && 
				correctPlacement == true) {
			
			// Accumulate time spent in correct placement
			stableElapsedNanos += (System.nanoTime() - lastSampleNanos);
			// The clock restarts on each good poll, so each gap is added exactly once.
			lastSampleNanos = System.nanoTime();
			
			// Display results with countdown
			stringBuilder.append("<br><br>");
			stringBuilder.append(getContext().getString(R.string.magnetometer_test_hold_target));
			stringBuilder.append(" ");
			// Whole seconds left, rounded up by integer division plus one: with 3 s required and
			// 0.5 s held, 2.5e9 / 1e9 gives 2, shown as 3; at 2.9 s held it shows 1.
			stringBuilder.append(((stableTimeNanos - stableElapsedNanos) / 1000000000L) + 1L);
			stringBuilder.append(" ");
			stringBuilder.append(getContext().getString(R.string.seconds));

			// Move to next state if stable time reached
			if (stableElapsedNanos >= stableTimeNanos) {
				// Zeroed before moving on, so the next axis starts its hold from nothing and
				// getPercentageCompleted drops back.
				stableElapsedNanos = 0;
				setResults(stringBuilder.toString());
				// The vibration is skipped when setup got no vibrator service.
				if (vibrator != null) {
					vibrator.vibrate(vibrateTimeMs);
				}
				notifyAverageObservers();
				return new TimerTestState(this, "STABLE_TIME_REACHED_MOVING_NEXT_STATE",
						currentMagnetoAxis.getNextState(), 42);
			} else {
				setResults(stringBuilder.toString());
				notifyAverageObservers();
				return new TimerTestState(this, "RIGHT_AXIS_WAITING_STABLE_TIME",
						"waitForTargetReach", 42);				
			}
		} else {
			// Reset stop watch
			stableElapsedNanos = 0;
			// A poll that misses placement or dominance restarts the hold; for example, 2.5 s held
			// followed by one bad poll means the full stable time is needed again.
			lastSampleNanos = System.nanoTime();
			// Keep on checking for valid placement in next interval
			setResults(stringBuilder.toString());
			notifyAverageObservers();
			return new TimerTestState(this, "WAIT_FOR_CORRECT_VALUE",
					"waitForTargetReach", 42);
		}
	}

	/**
	 * Shows the three averaged readings as integers plus the sensor's maximum range, then
	 * reschedules itself every 100 ms with no branch to another state.
	 */
	public TestState refreshMagnetoValue() {
		Map<Axis, Float> sensorAverageValues = getSensorAverageValues();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("X : ").append(sensorAverageValues.get(Axis.X).intValue());
		stringBuilder.append("<br>Y : ").append(sensorAverageValues.get(Axis.Y).intValue());
		stringBuilder.append("<br>Z : ").append(sensorAverageValues.get(Axis.Z).intValue());
		stringBuilder.append("<br><br>").append(getMaximumRange());
		setResults(stringBuilder.toString());
		return new TimerTestState(this, "REFRESH_MAGNETO_VALUE", "refreshMagnetoValue",
				100);
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.MAGNETOMETER_SENSOR;
	}

	/**
	 * One axis-and-sign step of the run: the sensor axis and required sign are fixed at
	 * construction, the next-state method name links the chain, and the image and instruction text
	 * are filled in when the step's state method runs.
	 */
	public class MagnetoAxis {

		private String imagePath;
		private String instructionString;
		private String nextState;
		private Axis currentAxis;
		private boolean positiveValue;

		public MagnetoAxis(String nextState, Axis currentAxis, boolean positiveValue) {
			this.nextState = nextState;
			this.positiveValue = positiveValue;
			this.currentAxis = currentAxis;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getInstructionString() {
			return instructionString;
		}

		public void setInstructionString(String instructionString) {
			this.instructionString = instructionString;
		}

		public String getNextState() {
			return nextState;
		}

		public Axis getCurrentAxis() {
			return currentAxis;
		}

		public boolean getPositiveValue() {
			return positiveValue;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(getCurrentAxis().getValue().toUpperCase());
			builder.append(" ");
			if (getPositiveValue()) {
				builder.append("Positive");
			} else {
				builder.append("Negative");
			}
			return builder.toString();
		}
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	/**
	 * Percentage of the required hold reached; scaling both times by 1e3 leaves the ratio
	 * unchanged. For example, 1.5 s held of 3 s gives 50. Values of 0 or less, 100 or more, and
	 * the NaN from a zero stable time all report 0.
	 */
	@Override
	public float getPercentageCompleted() {
		float currentPercentage = (((float) stableElapsedNanos / 1E3f) / ((float) stableTimeNanos / 1E3f)) * 100F;
		
		return currentPercentage > 0 && currentPercentage < 100 ? currentPercentage : 0;
	}
	
	@Override
	public int getInstructionDialogMessage() {
		return R.string.magnetometer_test_instruction_dialog;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}
	
	@Override
	public boolean isSubjective() {
		return false;
	}

	@Override
	public boolean isOrientationLocked() {
		return true;
	}

	@Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

/*
 * Runs an accelerometer check as a chain of test states in which the user holds the device so that
 * each enabled axis reads plus and minus standard gravity, within a tolerance, for a set hold
 * time. Each set method shows instructions and registers a Target. Its wait method then polls
 * checkTargetStatus on a timer until that Target locks, and hands over to the next axis; disabled
 * axes are logged and skipped. The axis order depends on the screen orientation. Every check sees
 * negated sensor averages. After the last axis the test passes and keeps tracking the per-axis min
 * and max.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * Class for the Accelerometer test.
 *INTERNAL CODE RELATED TO AXIS ARE BASED ON ANDROID PHONE PORTRAIT ORIENTATION BUT THE TEST WORKS IN LANDSCAPE MODES TOO
 */
public class AccelerometerTest extends MotionSensorBaseTest {

    /**
     * Argument name for the hold time, given in milliseconds and stored in stableTimeElapse as
     * nanoseconds.
     */
    public static final String WAIT_STABLE_TIME = "waitStableTimeInMs";
    public static final String TEST_POSITIVE_X_AXIS_STRING = "testPositiveXAxis";
    public static final String TEST_NEGATIVE_X_AXIS_STRING = "testNegativeXAxis";
    public static final String TEST_POSITIVE_Y_AXIS_STRING = "testPositiveYAxis";
    public static final String TEST_NEGATIVE_Y_AXIS_STRING = "testNegativeYAxis";
    public static final String TEST_POSITIVE_Z_AXIS_STRING = "testPositiveZAxis";
    public static final String TEST_NEGATIVE_Z_AXIS_STRING = "testNegativeZAxis";
    /**
     * Argument name for the vibration length in milliseconds, passed to Vibrator.vibrate once a
     * target locks.
     */
    public static final String VIBRATE_TIME_STRING = "vibrateTimeInMs";
    /**
     * Argument name for the tolerance, in m/s², applied around each target value and to the other
     * axes.
     */
    public static final String ACCEL_ERROR_STRING = "errorInMetricAcceleration";
    /**
     * Delay handed to every TimerTestState that re-runs a wait state or refreshValues, so it sets
     * how often readings are polled.
     */
    public static final int REFRESH_RATE = 42;

    /**
     * One goal for a single axis: a target acceleration with a tolerance, plus flags for whether
     * the reading is inside it now and whether it was held there long enough.
     */
    public class Target {

        private float targetValue;
        private Axis axis;
        private float error;
        /**
         * True while the latest poll found the reading inside the tolerance; checkTargetStatus
         * clears it as soon as the reading leaves.
         */
        private boolean reached = false;
        /**
         * Set by checkTargetStatus once the reading has stayed inside the tolerance for the full
         * hold time; setup clears it for the next run.
         */
        private boolean locked = false;

        public void set(float value, Axis ax, float err) {
            targetValue = value;
            axis = ax;
            error = err;
        }

        public float getTarget() {
            return targetValue;
        }

        public Axis getAxis() {
            return axis;
        }

        public float getError() {
            return error;
        }

        public void setError(float error) {
            this.error = error;
        }

        public boolean isReached() {
            return reached;
        }

        public void setReached(boolean r) {
            reached = r;
        }

        /**
         * The checked axis uses inclusive bounds, while each other axis must lie strictly between
         * -error and +error. For the positive Z target (9.80665) with error 2, Z = 8.5 passes the
         * first test, but X = 2.0 then fails because that bound is exclusive.
         */
        public boolean isWithinTarget() {
            // Reads through the outer class override, so these are the negated averages.
            Map<Axis, Float> averageValues = AccelerometerTest.this.getSensorAverageValues();
            // Checks if current axis value is within error limit of target value.
            if (averageValues.get(axis) >= targetValue - error &&
                    averageValues.get(axis) <= targetValue + error) {
                // Checks the other axes to see if any of their values are not within error
                for (Axis ax : averageValues.keySet()) {
                    if (ax != axis) {
                        if (averageValues.get(ax) >= error || averageValues.get(ax) <= -error) {
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean lock) {
            locked = lock;
        }

        /**
         * Produces a label such as "X Positive" for the skip log; a target of zero or below reads
         * as Negative.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getAxis().getValue().toUpperCase()).append(" ");
            if (this.getTarget() > 0) {
                builder.append("Positive");
            } else {
                builder.append("Negative");
            }
            return builder.toString();
        }
    }

    /**
     * Fetched in init and used to load the icon and thumbnail drawables.
     */
    protected DeviceDescriptor descriptor;

    /**
     * Hold time in nanoseconds, compared with System.nanoTime differences; the default is two
     * seconds.
     */
    private long stableTimeElapse = 2000000000;
    /**
     * Vibration length in milliseconds.
     */
    private long vibrateTime = 250;

    private boolean testPositiveXAxisEnabled = true;
    private boolean testNegativeXAxisEnabled = true;
    private boolean testPositiveYAxisEnabled = true;
    private boolean testNegativeYAxisEnabled = true;
    private boolean testPositiveZAxisEnabled = true;
    private boolean testNegativeZAxisEnabled = true;

    /**
     * Largest and smallest negated average per axis seen since setup, widened by updateValues on
     * every poll.
     */
    private float maxAccelX;
    private float maxAccelY;
    private float maxAccelZ;

    private float minAccelX;
    private float minAccelY;
    private float minAccelZ;

    /**
     * The six targets are built once in init and reused across runs; setup resets their flags each
     * time.
     */
    private Target positiveXTarget;
    private Target positiveYTarget;
    private Target positiveZTarget;
    private Target negativeXTarget;
    private Target negativeYTarget;
    private Target negativeZTarget;

    /**
     * Tolerance copied into each Target as it is added; 2.0 after init unless an argument
     * overrides it.
     */
    private float error;
    /**
     * System.nanoTime value when the current target was first seen inside tolerance, or 0 while it
     * is not; both the hold timer and getPercentageCompleted measure from it.
     */
    private long timestamp;
    /**
     * Looked up in setup; checkTargetStatus vibrates only when it is non-null.
     */
    private Vibrator vibrator;
    /**
     * Instruction text set by the current set state; checkTargetStatus begins every status message
     * with it.
     */
    private String persistentResult;
    /**
     * Last line written to the log, so a new line is logged only when the integer part of some
     * axis changes.
     */
    private String lastLoggedValues;

    /**
     * Targets registered so far in this run, in the order the set states added them.
     */
    private List<Target> targets;

    public List<Target> getTargetList() {
        return targets;
    }

    /**
     * Applies the current tolerance before registering, so a target added after an error argument
     * still uses the new value.
     */
    public void addTarget(Target target) {
        target.setError(error);
        targets.add(target);
    }

    public long getStableTimeElapse() {
        return stableTimeElapse;
    }

    public long getVibrateTime() { return vibrateTime; }

    public float getMaxAccelX() {
        return maxAccelX;
    }

    public float getMaxAccelY() {
        return maxAccelY;
    }

    public float getMaxAccelZ() {
        return maxAccelZ;
    }

    public float getMinAccelX() {
        return minAccelX;
    }

    public float getMinAccelY() {
        return minAccelY;
    }

    public float getMinAccelZ() {
        return minAccelZ;
    }

    public Target getPositiveXTarget() { return positiveXTarget; }
    public Target getPositiveYTarget() { return positiveYTarget; }
    public Target getPositiveZTarget() { return positiveZTarget; }

    public Target getNegativeXTarget() { return negativeXTarget; }
    public Target getNegativeYTarget() { return negativeYTarget; }
    public Target getNegativeZTarget() { return negativeZTarget; }

    public long getTimestamp() { return timestamp; }

    public String getPersistentResult() {
        return persistentResult;
    }

    public void setPersistentResult(String result) {
        persistentResult = result;
    }

    public DeviceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean isTestPositiveXAxis() { return testPositiveXAxisEnabled; }

    public boolean isTestNegativeXAxis() {
        return testNegativeXAxisEnabled;
    }

    public boolean isTestPositiveYAxis() {
        return testPositiveYAxisEnabled;
    }

    public boolean isTestNegativeYAxis() {
        return testNegativeYAxisEnabled;
    }

    public boolean isTestPositiveZAxis() {
        return testPositiveZAxisEnabled;
    }

    public boolean isTestNegativeZAxis() {
        return testNegativeZAxisEnabled;
    }

    /**
     * Loads the name, description and icons, resets the result text and the target list, sets the
     * tolerance to 2.0, and builds the six fixed targets at plus and minus
     * SensorManager.GRAVITY_EARTH (9.80665 m/s²) for each axis.
     */
    @Override
    public void init() {
        super.init();

        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        this.setName(R.string.accelerometer_test_label);
        this.setDescription(R.string.accelerometer_test_description);
        this.setIconImage(
                descriptor.getFileDrawable("images/test_icons/test_icon_accelerometer.png"));
        this.setThumbnail(
                descriptor.getFileDrawable("images/test_icons/test_icon_accelerometer.png"));

        persistentResult = "";

        targets = new ArrayList<>();

        // The targets below copy this value; a later error argument reaches them through addTarget
        // or updateTargetErrors.
        error = 2.0f;

        positiveXTarget = new Target();
        positiveXTarget.set(SensorManager.GRAVITY_EARTH, Axis.X, error);
        positiveYTarget = new Target();
        positiveYTarget.set(SensorManager.GRAVITY_EARTH, Axis.Y, error);
        positiveZTarget = new Target();
        positiveZTarget.set(SensorManager.GRAVITY_EARTH, Axis.Z, error);

        negativeXTarget = new Target();
        negativeXTarget.set(-SensorManager.GRAVITY_EARTH, Axis.X, error);
        negativeYTarget = new Target();
        negativeYTarget.set(-SensorManager.GRAVITY_EARTH, Axis.Y, error);
        negativeZTarget = new Target();
        negativeZTarget.set(-SensorManager.GRAVITY_EARTH, Axis.Z, error);
    }

    /**
     * Each recognised name updates one setting and returns true; any other name is passed to the
     * superclass.
     */
    @Override
    public boolean setArgument(Argument arg) {
        // The value is widened to long before it is multiplied by 1,000,000, so 2000 ms becomes
        // 2,000,000,000 ns, the default, without int overflow.
        if (arg.equals(WAIT_STABLE_TIME)) {
            // milliseconds to nanoseconds
            stableTimeElapse = Integer.valueOf(Argument.getIntegerValue(arg.getValue())).longValue() *
                    1000000L;
            return true;
        }
        if (arg.equals(TEST_POSITIVE_X_AXIS_STRING)) {
            testPositiveXAxisEnabled = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals(TEST_NEGATIVE_X_AXIS_STRING)) {
            testNegativeXAxisEnabled = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals(TEST_POSITIVE_Y_AXIS_STRING)) {
            testPositiveYAxisEnabled = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals(TEST_NEGATIVE_Y_AXIS_STRING)) {
            testNegativeYAxisEnabled = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals(TEST_POSITIVE_Z_AXIS_STRING)) {
            testPositiveZAxisEnabled = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals(TEST_NEGATIVE_Z_AXIS_STRING)) {
            testNegativeZAxisEnabled = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals(VIBRATE_TIME_STRING)) {
            vibrateTime = Integer.valueOf(Argument.getIntegerValue(arg.getValue())).longValue();
            return true;
        }
        // Targets already in the list are updated at once; targets added later pick up the value
        // in addTarget.
        if (arg.equals(ACCEL_ERROR_STRING)) {
            error = Argument.getFloatValue(arg.getValue());
            updateTargetErrors(); // Updates all target errors with new error value
            return true;
        }
        return super.setArgument(arg);
    }

    /**
     * Resets per-run state. Min and max start at zero, so the minimum never rises above zero and
     * the maximum never falls below it. Targets are unregistered and their reached and locked
     * flags cleared, so a rerun starts from the first axis again.
     */
    @Override
    public void setup() {
        super.setup();
        maxAccelX = 0.0f;
        maxAccelY = 0.0f;
        maxAccelZ = 0.0f;

        minAccelX = 0.0f;
        minAccelY = 0.0f;
        minAccelZ = 0.0f;

        targets.clear();

        positiveXTarget.setReached(false);
        positiveYTarget.setReached(false);
        positiveZTarget.setReached(false);
        negativeXTarget.setReached(false);
        negativeYTarget.setReached(false);
        negativeZTarget.setReached(false);

        positiveXTarget.setLocked(false);
        positiveYTarget.setLocked(false);
        positiveZTarget.setLocked(false);
        negativeXTarget.setLocked(false);
        negativeYTarget.setLocked(false);
        negativeZTarget.setLocked(false);

        // Fetched again on each run; a null result only disables vibration.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Pushes the current tolerance into every registered target.
     */
    private void updateTargetErrors() {
        for (Target target : targets) {
            target.setError(error);
        }
    }

    /**
     * Normal portrait runs +X, +Y, -X, -Y, +Z, -Z; any other orientation runs -X, -Y, +X, +Y, +Z,
     * -Z.
     */
    @Override
    public TestState getFirstRunState() {
        if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
            return new TestState(this, "SET_POSITIVE_X_TARGET", "setPositiveXTarget");
        }
        return new TestState(this, "SET_NEGATIVE_X_TARGET", "setNegativeXTarget");
    }

    /**
     * Widens the running min and max with the latest negated averages; checkTargetStatus and
     * refreshValues call it on each poll.
     */
    public void updateValues() {
        Map<Axis, Float> vals = getSensorAverageValues();

        minAccelX = Math.min(minAccelX, vals.get(Axis.X));
        maxAccelX = Math.max(maxAccelX, vals.get(Axis.X));

        minAccelY = Math.min(minAccelY, vals.get(Axis.Y));
        maxAccelY = Math.max(maxAccelY, vals.get(Axis.Y));

        minAccelZ = Math.min(minAccelZ, vals.get(Axis.Z));
        maxAccelZ = Math.max(maxAccelZ, vals.get(Axis.Z));
    }

    /**
     * Every set state follows one pattern. When its axis is enabled, it shows the instructions and
     * panel image, registers the target and moves to its wait state. Otherwise it logs the skip
     * and jumps to the next set state in the orientation's order.
     */
    public TestState setPositiveXTarget() {
        if (testPositiveXAxisEnabled) {
            persistentResult = getContext().getString(R.string.accelerometer_test_instructions);
            setResults(persistentResult);
            setDetailsImage("images/test_panels/accelerometer_simple_test_x_positive.png");
            addTarget(positiveXTarget);
            return new TestState(this, "WAIT_POSITIVE_X_TARGET", "waitPositiveXTarget");
        }
        logger.log(Logger.Level.INFO, "Skipping axis " + positiveXTarget.toString());
        return new TestState(this, "SET_POSITIVE_Y_TARGET", "setPositiveYTarget");
    }

    /**
     * Every wait state reschedules itself after REFRESH_RATE until checkTargetStatus reports the
     * target locked, then moves on.
     */
    public TestState waitPositiveXTarget() {
        if (checkTargetStatus(positiveXTarget)) {
            return new TestState(this, "SET_POSITIVE_Y_TARGET", "setPositiveYTarget");
        }
        return new TimerTestState(this, "WAIT_POSITIVE_X_TARGET", "waitPositiveXTarget", REFRESH_RATE);
    }

    public TestState setNegativeXTarget() {
        if (testNegativeXAxisEnabled) {
            persistentResult = getContext().getString(R.string.accelerometer_test_instructions);
            setResults(persistentResult);
            setDetailsImage("images/test_panels/accelerometer_simple_test_x_negative.png");
            addTarget(negativeXTarget);
            return new TestState(this, "WAIT_NEGATIVE_X_TARGET", "waitNegativeXTarget");
        }
        logger.log(Logger.Level.INFO, "Skipping axis " + negativeXTarget.toString());
        return new TestState(this, "SET_NEGATIVE_Y_TARGET", "setNegativeYTarget");
    }

    public TestState waitNegativeXTarget() {
        if (checkTargetStatus(negativeXTarget)) {
            return new TestState(this, "SET_NEGATIVE_Y_TARGET", "setNegativeYTarget");
        }
        return new TimerTestState(this, "WAIT_NEGATIVE_X_TARGET", "waitNegativeXTarget", REFRESH_RATE);
    }

    public TestState setPositiveYTarget() {
        if (testPositiveYAxisEnabled) {
            persistentResult = getContext().getString(R.string.accelerometer_test_instructions);
            setResults(persistentResult);
            setDetailsImage("images/test_panels/accelerometer_simple_test_y_positive.png");
            addTarget(positiveYTarget);
            return new TestState(this, "WAIT_POSITIVE_Y_TARGET", "waitPositiveYTarget");
        }
        logger.log(Logger.Level.INFO, "Skipping axis " + positiveYTarget.toString());
        // The axis after +Y depends on orientation: in normal portrait -X comes next, and
        // otherwise -X and -Y have already run, so Z follows.
        if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
            return new TestState(this, "SET_NEGATIVE_X_TARGET", "setNegativeXTarget");
        }
        return new TestState(this, "SET_POSITIVE_Z_TARGET", "setPositiveZTarget");
    }

    public TestState waitPositiveYTarget() {
        if (checkTargetStatus(positiveYTarget)) {
            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                return new TestState(this, "SET_NEGATIVE_X_TARGET", "setNegativeXTarget");
            }
            return new TestState(this, "SET_POSITIVE_Z_TARGET", "setPositiveZTarget");
        }
        return new TimerTestState(this, "WAIT_POSITIVE_Y_TARGET", "waitPositiveYTarget", REFRESH_RATE);
    }

    public TestState setNegativeYTarget() {
        if (testNegativeYAxisEnabled) {
            persistentResult = getContext().getString(R.string.accelerometer_test_instructions);
            setResults(persistentResult);
            setDetailsImage("images/test_panels/accelerometer_simple_test_y_negative.png");
            addTarget(negativeYTarget);
            return new TestState(this, "WAIT_NEGATIVE_Y_TARGET", "waitNegativeYTarget");
        }
        logger.log(Logger.Level.INFO, "Skipping axis " + negativeYTarget.toString());
        // After -Y, normal portrait has done both X and Y and goes to +Z, while other orientations
        // still need the positive X and Y targets.
        if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
            return new TestState(this, "SET_POSITIVE_Z_TARGET", "setPositiveZTarget");
        }
        return new TestState(this, "SET_POSITIVE_X_TARGET", "setPositiveXTarget");
    }

    public TestState waitNegativeYTarget() {
        if (checkTargetStatus(negativeYTarget)) {
            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                return new TestState(this, "SET_POSITIVE_Z_TARGET", "setPositiveZTarget");
            }
            return new TestState(this, "SET_POSITIVE_X_TARGET", "setPositiveXTarget");
        }
        return new TimerTestState(this, "WAIT_NEGATIVE_Y_TARGET", "waitNegativeYTarget", REFRESH_RATE);
    }

    public TestState setPositiveZTarget() {
        if (testPositiveZAxisEnabled) {
            persistentResult = getContext().getString(R.string.accelerometer_test_instructions);
            setResults(persistentResult);
            setDetailsImage("images/test_panels/accelerometer_simple_test_z_positive.png");
            addTarget(positiveZTarget);
            return new TestState(this, "WAIT_POSITIVE_Z_TARGET", "waitPositiveZTarget");
        }
        logger.log(Logger.Level.INFO, "Skipping axis " + positiveZTarget.toString());
        return new TestState(this, "SET_NEGATIVE_Z_TARGET", "setNegativeZTarget");
    }

    public TestState waitPositiveZTarget() {
        if (checkTargetStatus(positiveZTarget)) {
            return new TestState(this, "SET_NEGATIVE_Z_TARGET", "setNegativeZTarget");
        }
        return new TimerTestState(this, "WAIT_POSITIVE_Z_TARGET", "waitPositiveZTarget", REFRESH_RATE);
    }

    public TestState setNegativeZTarget() {
        if (testNegativeZAxisEnabled) {
            persistentResult = getContext().getString(R.string.accelerometer_test_instructions);
            setResults(persistentResult);
            setDetailsImage("images/test_panels/accelerometer_simple_test_z_negative.png");
            addTarget(negativeZTarget);
            return new TestState(this, "WAIT_NEGATIVE_Z_TARGET", "waitNegativeZTarget");
        }
        logger.log(Logger.Level.INFO, "Skipping axis " + negativeZTarget.toString());
        // Skipping the last axis still ends in a pass, so with every axis disabled the chain
        // reaches a pass without any reading.
        return new TestState(this, "ACCEL_VERIFICATION_COMPLETED", "accelVerificationCompleted");
    }

    public TestState waitNegativeZTarget() {
        if (checkTargetStatus(negativeZTarget)) {
            return new TestState(this, "ACCEL_VERIFICATION_COMPLETED", "accelVerificationCompleted");
        }
        return new TimerTestState(this, "WAIT_NEGATIVE_Z_TARGET", "waitNegativeZTarget", REFRESH_RATE);
    }

    /**
     * Reports a pass and then enters refreshValues, which always reschedules itself, so min and
     * max keep tracking after the verdict.
     */
    public TestState accelVerificationCompleted() {
        setResults(getContext().getString(R.string.accelerometer_test_completed) + " - " + getContext().getString(R.string.pass_html));
        setSystemResult(TestResult.TestExecutionResult.PASS);
        return new TestState(this, "REFRESH_VALUES", "refreshValues"); //keep updating values even after the test is passed
    }

    public TestState refreshValues() {
        updateValues();
        return new TimerTestState(this, "REFRESH_VALUES", "refreshValues", REFRESH_RATE);
    }

    /**
     * Decides whether the target has been held long enough. The hold must be continuous, because
     * one poll outside tolerance resets it. Once held longer than stableTimeElapse, the target
     * locks, the device vibrates and true is returned. Otherwise the result shows the
     * instructions, plus the seconds left while holding, and false is returned.
     */
    public boolean checkTargetStatus(Target target) {
        StringBuilder builder = new StringBuilder(persistentResult);

        updateValues();

        Map<Axis, Float> vals = getSensorAverageValues();

        // The first poll inside tolerance records the start time; later polls inside keep the
        // original timestamp.
        if (target.isWithinTarget()) {
            if (!target.isReached()) {
                target.setReached(true);
                timestamp = System.nanoTime();
            }
        } else {
            // One poll outside tolerance restarts the hold from zero.
            target.setReached(false);
            timestamp = 0;
        }

        if (target.isReached()) {
            if (System.nanoTime() - timestamp > stableTimeElapse) {
                target.setLocked(true);
                if (vibrator != null) {
                    vibrator.vibrate(vibrateTime);
                }
                notifyAverageObservers();
                return true;
            } else {
                // Seconds left use integer division plus one: with a 2 s hold and 0.5 s elapsed,
                // 1.5e9 / 1e9 = 1, shown as 2; at 1.2 s elapsed it shows 1.
                builder.append("<br>");
                builder.append(getContext().getString(R.string.accelerometer_test_hold_target)).append(" ");
                // remaining hold time in whole seconds
                builder.append((stableTimeElapse - (System.nanoTime() - timestamp)) / 1000000000L + 1);
                builder.append(" ").append(getContext().getString(R.string.seconds));
            }
        }

        // Built on every poll, but written to the log only when it differs from the last logged
        // line.
        String msg = "X :" + vals.get(Axis.X).intValue() +
                " - Y :" + vals.get(Axis.Y).intValue() +
                " - Z :" + vals.get(Axis.Z).intValue();

        if (!msg.equals(lastLoggedValues)) {
            Log.i("AccelerometerTest", msg);
            lastLoggedValues = msg;
        }

        // Observers are notified on every poll, not only when the target locks.
        notifyAverageObservers();

        setResults(builder.toString());
        return false;
    }

    /**
     * All Target checks and the min/max tracking read through this override, so a raw reading near
     * -9.8 on an axis is what meets that axis's positive target.
     */
    @Override
    public synchronized Map<Axis, Float> getSensorAverageValues () {
        Map<Axis, Float> result = super.getSensorAverageValues();
        // The acceleration perceived by the accelerometer is negative to the
        // direction the device is accelerating. This inverts the values.
        result.put(Axis.X, -result.get(Axis.X));
        result.put(Axis.Y, -result.get(Axis.Y));
        result.put(Axis.Z, -result.get(Axis.Z));
        return result;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.ACCELEROMETER_SENSOR;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    /**
     * Progress through the hold as a percentage of stableTimeElapse: 0.5 s into a 2 s hold gives
     * 25. Any value outside the open range 0 to 100 is reported as 0. Dividing both terms by 1000
     * cancels out.
     */
    @Override
    public float getPercentageCompleted() {
        float ratio = ((float) (System.nanoTime() - timestamp) / 1000f) / ((float) stableTimeElapse / 1000f) * 100f;
        return ratio > 0f && ratio < 100f ? ratio : 0f;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.accelerometer_test_instruction_dialog;
    }

    @Override
    public boolean isOrientationLocked() {
        return true;
    }

    /**
     * Takes nanoseconds directly, unlike the waitStableTimeInMs argument, which is given in
     * milliseconds.
     */
    public void setStableTimeElapse(long accelStableTime) {
        stableTimeElapse = accelStableTime;
    }
}

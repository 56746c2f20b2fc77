/*
 * Checks a device gyroscope in two phases: the user first holds the phone still so a zero offset
 * can be measured for each axis, then turns it a set number of degrees in each enabled direction
 * around X, Y and Z. Each state method returns the next TestState by method name. The order is
 * waitForFirstGyroValues, then restPhoneAndCalibrate until the steady countdown runs out, then six
 * rotation states chained through GyroAxis next-state names, ending in
 * rotationVerificationCompleted, which records a pass. Rotation states integrate offset-corrected
 * averaged rates into sumRotationAngle, which both isRotationComplete and getPercentageCompleted
 * read. A flag set through setBigValueOnWrongAxis diverts a rotation state into a wait loop, which
 * resumes the same direction once setReadyToContinue has been called.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Vibrator;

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
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

import java.util.Locale;
import java.util.Map;

/**
 * Reads averaged per-axis rates from the motion-sensor base class through getSensorAverageValues
 * and calls notifyAverageObservers after the angle, axis or steady flag changes; the public
 * getters below expose those values.
 */
public class GyroscopeTest extends MotionSensorBaseTest {

    // Counterclockwise
    private GyroAxis counterclockwiseXAxis;

    // Clockwise
    private GyroAxis clockwiseXAxis;

    // Counterclockwise
    private GyroAxis counterclockwiseYAxis;

    // Clockwise
    private GyroAxis clockwiseYAxis;

    // Clockwise
    private GyroAxis clockwiseZAxis;

    // Counterclockwise
    private GyroAxis counterclockwiseZAxis;

    private DeviceDescriptor deviceDescriptor;
    /**
     * True while waiting for data, while calibrating and after completion; setCalibration clears
     * it before the first rotation state runs.
     */
    private boolean keepPhoneSteady;
    private Vibrator vibrator;

    /**
     * Compared with the absolute offset-corrected rate, so it applies to both directions; with the
     * default, a corrected reading of 0.1 adds nothing to sumRotationAngle.
     */
    private float minimumRotationSpeed = 0.12f; // Minimum rotation speed, once the zero offset
                                                // is removed, that is accumulated into the
                                                // rotation angle.

    private float maxZeroOffsetOnCalibration = 0.45f; // Maximum absolute sensor value accepted
                                                      // while calibrating.
    private float maxValueDeltaOnCalibration = 0.04f; // Maximum change between two samples
                                                      // accepted while calibrating.
    private float rotationStartThreshold = 15f;       // Angle in degrees to reach before a
                                                      // rotation can be validated.
    private float rotationCompletedThreshold = 320f;  // Completion threshold
    /**
     * Captured at the end of calibration; kept here for the non-consumer debug text and copied
     * into both GyroAxis objects of the matching axis.
     */
    private float zeroOffsetX;
    private float zeroOffsetY;
    private float zeroOffsetZ;
    /**
     * Held in nanoseconds; the phoneSteadyTimerInMs argument is multiplied by 1,000,000, so 3000
     * ms gives this default.
     */
    private long phoneSteadyTimeNanos = 3000000000L; // The time the phone needs to be kept
                                                     // steady before calibrating.
    private long vibrateTimeMs = 250L;

    /**
     * Reset to phoneSteadyTimeNanos on any unsteady sample and reduced by the time between
     * calibration samples; calibration ends once it drops below zero.
     */
    private long remainingSteadyTimeNanos;
    /**
     * Timestamp of the previous sample, shared by the calibration countdown and the angle
     * integration, which measures its time step from it.
     */
    private long lastSampleTimeNanos;

    // Sensor values of the previous calibration sample
    private Map<Axis, Float> previousSensorValues;

    // Accumulated rotation angle in degrees
    private float sumRotationAngle;
    /**
     * Last offset-corrected rate on the current axis; 0 marks that no sample has been taken since
     * a reset, so the next sample only seeds it.
     */
    private float previousValue;

    /**
     * Null until calibration starts, which makes getPercentageCompleted return 0; otherwise it
     * selects the axis, direction, offset and state names that buildRotationState uses.
     */
    private GyroAxis currentGyroAxis;

    /**
     * Set from outside through the synchronized setter; a rotation state that finds it true moves
     * to waitForResumeAfterBadValue instead of integrating further.
     */
    private boolean bigValueOnWrongAxis;
    /**
     * Set by setReadyToContinue and reset to false by waitForResumeAfterBadValue when it resumes.
     */
    private boolean readyToContinue;

    // By default, test all axis
    private boolean testClockwiseXRotation = true;
    /**
     * Each flag gates one rotation state; when it is false, that state logs a skip and jumps to
     * the next state in its axis chain.
     */
    private boolean testCounterClockwiseXRotation = true;
    private boolean testClockwiseYRotation = true;
    private boolean testCounterClockwiseYRotation = true;
    private boolean testClockwiseZRotation = true;
    private boolean testCounterClockwiseZRotation = true;

    public GyroscopeTest() {
        super();
    }

    @Override
    public void init() {
        super.init();
        // The descriptor supplies the icon and thumbnail drawables below.
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.gyroscope_test_label);
        setDescription(R.string.gyroscope_test_description);

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_gyroscope.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_gyroscope.png"));
    }

    @Override
    public boolean setArgument(Argument argument) {
        // Each recognised name returns true and unknown names go to the superclass; the completion
        // threshold goes through its setter so that it is clamped and can lower
        // rotationStartThreshold.
        if (argument.equals("rotationCompletedThreshold")) {
            setRotationCompletedThreshold(Argument.getIntegerValue(argument.getValue()).intValue());
        }
        else if (argument.equals("minumumRotationSpeed")) {
            minimumRotationSpeed = Argument.getFloatValue(argument.getValue());
        }
        else if (argument.equals("maximumZeroOffsetOnCalibration")) {
            maxZeroOffsetOnCalibration = Argument.getFloatValue(argument.getValue());
        }
        else if (argument.equals("maximumValueDeltaOnCalibration")) {
            maxValueDeltaOnCalibration = Argument.getFloatValue(argument.getValue());
        }
        else if (argument.equals("phoneSteadyTimerInMs")) {
            // Milliseconds to nanoseconds: 2000 becomes 2,000,000,000.
            phoneSteadyTimeNanos = Argument.getIntegerValue(argument.getValue()) * 1000000L;
        }
        else if (argument.equals("testClockwiseXRotation")) {
            testClockwiseXRotation = Argument.getBooleanValue(argument.getValue());
        }
        else if (argument.equals("testCounterClockwiseXRotation")) {
            testCounterClockwiseXRotation = Argument.getBooleanValue(argument.getValue());
        }
        else if (argument.equals("testClockwiseYRotation")) {
            testClockwiseYRotation = Argument.getBooleanValue(argument.getValue());
        }
        else if (argument.equals("testCounterClockwiseYRotation")) {
            testCounterClockwiseYRotation = Argument.getBooleanValue(argument.getValue());
        }
        else if (argument.equals("testClockwiseZRotation")) {
            testClockwiseZRotation = Argument.getBooleanValue(argument.getValue());
        }
        else if (argument.equals("testCounterClockwiseZRotation")) {
            testCounterClockwiseZRotation = Argument.getBooleanValue(argument.getValue());
        }
        else if (argument.equals("vibrateTimeInMs")) {
            // Passed to Vibrator.vibrate as milliseconds each time a rotation completes.
            vibrateTimeMs = Argument.getIntegerValue(argument.getValue());
        }
        else {
            return super.setArgument(argument);
        }

        return true;
    }

    @Override
    public void setup() {
        super.setup();
        setDetailsImage("images/test_panels/gyroscope_test_keep_steady.png");
        // Each GyroAxis holds its own state method name and the next one, giving the order
        // counterclockwise X, clockwise X, counterclockwise Y, clockwise Y, counterclockwise Z,
        // clockwise Z, then rotationVerificationCompleted; skipped directions follow the same
        // chain. New objects also reset the offsets and the thresholdCleared flags.
        counterclockwiseXAxis = new GyroAxis("counterclockwiseXRotation",
                "clockwiseXRotation", Axis.X, false);
        clockwiseXAxis = new GyroAxis("clockwiseXRotation",
                "counterclockwiseYRotation", Axis.X, true);
        counterclockwiseYAxis = new GyroAxis("counterclockwiseYRotation",
                "clockwiseYRotation", Axis.Y, false);
        clockwiseYAxis = new GyroAxis("clockwiseYRotation",
                "counterclockwiseZRotation", Axis.Y, true);
        counterclockwiseZAxis = new GyroAxis("counterclockwiseZRotation",
                "clockwiseZRotation", Axis.Z, false);
        clockwiseZAxis = new GyroAxis("clockwiseZRotation",
                "rotationVerificationCompleted", Axis.Z, true);
        // Resets the run state so that each run starts with a full steady countdown and no
        // accumulated angle.
        keepPhoneSteady = true;

        currentGyroAxis = null;
        remainingSteadyTimeNanos = phoneSteadyTimeNanos;
        previousValue = 0f;
        sumRotationAngle = 0f;
        bigValueOnWrongAxis = false;
        readyToContinue = false;
        // May be null; buildRotationState checks for this before vibrating.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "WAIT_FOR_FIRST_GYRO_VALUES", "waitForFirstGyroValues");
    }

    /**
     * State waiting for first gyro values.
     * @return The next test state
     */
    public TestState waitForFirstGyroValues() {
        setResults(getContext().getString(R.string.gyroscope_test_waiting));
        Map<Axis, Float> sensorAverageValues = getSensorAverageValues();

        // Treats all-zero averages as no data yet; the first sample with any non-zero axis becomes
        // the baseline for the steadiness comparison.
        for (Float average : sensorAverageValues.values()) {
            if (average != 0f) {
                // We use the previous values in the state restPhoneAndCalibrate()
                previousSensorValues = sensorAverageValues;
                // Starts timing for the steady countdown.
                lastSampleTimeNanos = System.nanoTime();
                return new TestState(this, "REST_PHONE_AND_WAIT", "restPhoneAndCalibrate");
            }
        }

        // All averages are still zero, so this state runs again on a 250 timer.
        return new TimerTestState(this, "WAIT_FOR_FIRST_GYRO_VALUES",
                "waitForFirstGyroValues", 250);
    }

    /**
     * State to set phone steady to establish the offset value. Forces phone to be steady for
     * the configured steady time; any movement restarts the countdown.
     * @return The next test state
     */
    public TestState restPhoneAndCalibrate() {
        Map<Axis, Float> sensorAverageValues = getSensorAverageValues();
        boolean steadyError = false;

        keepPhoneSteady = true;

        // A sample counts as unsteady when any axis reads above maxZeroOffsetOnCalibration in
        // magnitude, or has moved more than maxValueDeltaOnCalibration since the previous sample;
        // with the defaults, going from 0.02 to 0.07 is a change of 0.05, which is over 0.04 and
        // restarts the countdown.
        for (Axis axis : sensorAverageValues.keySet()) {
            float currentValue = sensorAverageValues.get(axis);
            float valueChange = Math.abs(currentValue - previousSensorValues.get(axis));

            if (Math.abs(currentValue) > maxZeroOffsetOnCalibration
                    || valueChange > maxValueDeltaOnCalibration) {
                steadyError = true;
                remainingSteadyTimeNanos = phoneSteadyTimeNanos;
            }
        }

        // Kept to compare with the next sample
        previousSensorValues = sensorAverageValues;
        StringBuilder results = new StringBuilder();
        results.append(getContext().getString(R.string.gyroscope_test_calibrating));
        results.append("<br><br>");

        if (steadyError) {
            results.append(getContext().getString(R.string.gyroscope_test_keep_steady_error));
        }
        else {
            results.append(getContext().getString(R.string.gyroscope_test_keep_steady));
        }

        results.append("<br><br>");
        results.append(getContext().getString(R.string.gyroscope_test_keep_steady_countdown));
        results.append(" ");
        // Whole seconds left, rounded up by truncating and adding one: 2.4e9 ns remaining shows 3,
        // and 0.3e9 ns shows 1.
        results.append((remainingSteadyTimeNanos / 1000000000L) + 1);
        results.append(" ");
        results.append(getContext().getString(R.string.seconds));
        setResults(results.toString());

        // Uses counterclockwise X and a pseudo-angle proportional to the elapsed steady time so
        // that getPercentageCompleted shows the countdown as progress: with 320 degrees, 3 s of
        // steady time and 1.5 s left, the angle is 160 and the percentage is 50.
        currentGyroAxis = counterclockwiseXAxis;
        sumRotationAngle = rotationCompletedThreshold / phoneSteadyTimeNanos *
                (phoneSteadyTimeNanos - remainingSteadyTimeNanos);

        notifyAverageObservers();

        long currentNanoTime = System.nanoTime();
        // Subtracts the time since the previous calibration sample.
        remainingSteadyTimeNanos -= (currentNanoTime- lastSampleTimeNanos);
        lastSampleTimeNanos = System.nanoTime();

        // Once the countdown passes zero, the last sample's averages become the offsets.
        if (remainingSteadyTimeNanos < 0) {
            setCalibration(sensorAverageValues);
            return new TestState(this, "VERIFY_GYRO_AXIS", "counterclockwiseXRotation");
        }
        else {
            // Runs this state again on a 42 timer.
            return new TimerTestState(this, "KEEP_PHONE_STEADY",
                    "restPhoneAndCalibrate", 42);
        }
    }

    /**
     * This is used to set the initial calibration values of the phone's gyroscope.
     * @param sensorAverageValues Average values to determine offset when phone is steady
     */
    public void setCalibration(Map<Axis, Float> sensorAverageValues) {
        // Both directions of an axis integrate the same sensor component, so they share one
        // offset.
        zeroOffsetX = sensorAverageValues.get(Axis.X);
        clockwiseXAxis.setZeroOffset(zeroOffsetX);
        counterclockwiseXAxis.setZeroOffset(zeroOffsetX);

        zeroOffsetY = sensorAverageValues.get(Axis.Y);
        clockwiseYAxis.setZeroOffset(zeroOffsetY);
        counterclockwiseYAxis.setZeroOffset(zeroOffsetY);

        zeroOffsetZ = sensorAverageValues.get(Axis.Z);
        clockwiseZAxis.setZeroOffset(zeroOffsetZ);
        counterclockwiseZAxis.setZeroOffset(zeroOffsetZ);

        // Clears the steady flag and the countdown pseudo-angle so the first rotation starts from
        // zero.
        keepPhoneSteady = false;
        sumRotationAngle = 0f;
        notifyAverageObservers();
    }

    /**
     * This is the state required to test the counterclockwise device rotation around the X axis.
     * @return The next test state
     */
    public TestState counterclockwiseXRotation() {
        // The axis is set before the skip check so that the log text and the next-state name refer
        // to this direction.
        currentGyroAxis = counterclockwiseXAxis;

        if (testCounterClockwiseXRotation) {
            // In any orientation other than normal portrait, the X and Y instruction images are
            // swapped; the Z images are the same in every orientation.
            if (ScreenOrientationManager.getInstance().getScreenOrientation() ==
                    ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/gyroscope_test_x_counterclockwise.png");
            }
            else {
                setDetailsImage("images/test_panels/gyroscope_test_x_clockwise.png");
            }
            // buildRotationState keeps returning timer states back to this method until the
            // rotation completes or a bad value interrupts it.
            return buildRotationState();
        }
        else {
            // A skipped direction moves straight to the next chained state without integrating.
            logger.log(Logger.Level.INFO, "Skipping axis " + currentGyroAxis.toString());
            return new TestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState());
        }
    }

    /**
     * This is the state required to test the clockwise device rotation around the X axis.
     * @return The next test state
     */
    public TestState clockwiseXRotation() {
        // Same flow as counterclockwiseXRotation, with the opposite image choice.
        currentGyroAxis = clockwiseXAxis;

        if (testClockwiseXRotation) {
            if (ScreenOrientationManager.getInstance().getScreenOrientation() ==
                    ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/gyroscope_test_x_clockwise.png");
            }
            else {
                setDetailsImage("images/test_panels/gyroscope_test_x_counterclockwise.png");
            }
            return buildRotationState();
        }
        else {
            logger.log(Logger.Level.INFO, "Skipping axis " + currentGyroAxis.toString());
            return new TestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState());
        }
    }

    /**
     * This is the state required to test the counterclockwise device rotation around the Y axis.
     * @return The next test state
     */
    public TestState counterclockwiseYRotation() {
        currentGyroAxis = counterclockwiseYAxis;

        if (testCounterClockwiseYRotation) {
            if (ScreenOrientationManager.getInstance().getScreenOrientation() ==
                    ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/gyroscope_test_y_counterclockwise.png");
            }
            else {
                setDetailsImage("images/test_panels/gyroscope_test_y_clockwise.png");
            }
            return buildRotationState();
        }
        else {
            logger.log(Logger.Level.INFO, "Skipping axis " + currentGyroAxis.toString());
            return new TestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState());
        }
    }

    /**
     * This is the state required to test the clockwise device rotation around the Y axis.
     * @return The next test state
     */
    public TestState clockwiseYRotation() {
        currentGyroAxis = clockwiseYAxis;

        if (testClockwiseYRotation) {
            if (ScreenOrientationManager.getInstance().getScreenOrientation() ==
                    ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/gyroscope_test_y_clockwise.png");
            }
            else {
                setDetailsImage("images/test_panels/gyroscope_test_y_counterclockwise.png");
            }
            return buildRotationState();
        }
        else {
            logger.log(Logger.Level.INFO, "Skipping axis " + currentGyroAxis.toString());
            return new TestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState());
        }
    }

    /**
     * This is the state required to test the counterclockwise device rotation around the Z axis.
     * @return The next test state
     */
    public TestState counterclockwiseZRotation() {
        currentGyroAxis = counterclockwiseZAxis;

        if (testCounterClockwiseZRotation) {
            setDetailsImage("images/test_panels/gyroscope_test_z_counterclockwise.png");
            return buildRotationState();
        }
        else {
            logger.log(Logger.Level.INFO, "Skipping axis " + currentGyroAxis.toString());
            return new TestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState());
        }
    }

    /**
     * This is the state required to test the clockwise device rotation around the Z axis.
     * @return The next test state
     */
    public TestState clockwiseZRotation() {
        currentGyroAxis = clockwiseZAxis;

        if (testClockwiseZRotation) {
            setDetailsImage("images/test_panels/gyroscope_test_z_clockwise.png");
            return buildRotationState();
        }
        else {
            logger.log(Logger.Level.INFO, "Skipping axis " + currentGyroAxis.toString());
            return new TestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState());
        }
    }

    /**
     * State to indicate gyroscope test has been completed. Sets the pass result.
     * @return The next test state
     */
    public TestState rotationVerificationCompleted() {
        // Pointing at counterclockwise X with the angle equal to the threshold makes
        // getPercentageCompleted report 100.
        currentGyroAxis = counterclockwiseXAxis;
        sumRotationAngle = rotationCompletedThreshold;
        keepPhoneSteady = true;
        notifyAverageObservers();
        setResults(getContext().getString(R.string.gyroscope_test_completed) + " - " +
                getContext().getString(R.string.pass_html));
        setSystemResult(TestResult.TestExecutionResult.PASS);
        // No next state is returned, so the sequence stops here.
        return null;
    }

    /**
     * Waits after a bad value until the test is marked ready to continue, then resumes
     * the last state reached.
     * @return The next test state
     */
    public TestState waitForResumeAfterBadValue() {
        // Discards the angle built up on the interrupted direction; that GyroAxis keeps its
        // thresholdCleared value.
        sumRotationAngle = 0f;
        previousValue = 0f;

        if (readyToContinue) {
            // Resume the state that was left off
            readyToContinue = false;
            setBigValueOnWrongAxis(false);
            // Resumes through the current axis's own state name, so the same direction restarts
            // from an angle of 0.
            return new TestState(this, "RESUMING_LAST_STATE_REACHED",
                    currentGyroAxis.getLastStateReached());
        }

        // Polls again on a 100 timer until setReadyToContinue is called.
        return new TimerTestState(this, "WAIT_FOR_RESUME_AFTER_BAD_VALUE",
                "waitForResumeAfterBadValue", 100);
    }

    /**
     * Handles one sample of the current rotation: it integrates the angle, builds the instruction
     * text (plus raw values and offsets for non-consumer builds), then chooses between the
     * bad-value wait, repeating this direction and moving on.
     */
    private TestState buildRotationState() {
        StringBuilder result = new StringBuilder();
        Map<Axis, Float> sensorAverageValues = getSensorAverageValues();

        if (currentGyroAxis.getClockwiseRotation()) {
            result.append(getContext().getString(R.string.gyroscope_test_rotate_clockwise));
        }
        else {
            result.append(getContext().getString(R.string.gyroscope_test_rotate_counterclockwise));
        }

        // Integrating before building the text makes the displayed degree count include this
        // sample.
        updateRotationAngle();

        if (!BuildConfigUtils.isConsumer()) {
            result.append(" ");
            result.append(currentGyroAxis.getCurrentAxis().getValue().toUpperCase(Locale.ENGLISH));
            result.append(".<br><br>");
            // Raw values and offsets for non-consumer builds
            result.append("X: ");
            result.append(String.format("%.2f", sensorAverageValues.get(Axis.X)));
            result.append(" - Offset:");
            result.append(String.format("%.2f", zeroOffsetX));
            result.append("<br>");
            result.append("Y: ");
            result.append(String.format("%.2f", sensorAverageValues.get(Axis.Y)));
            result.append(" - Offset:");
            result.append(String.format("%.2f", zeroOffsetY));
            result.append("<br>");
            result.append("Z: ");
            result.append(String.format("%.2f", sensorAverageValues.get(Axis.Z)));
            result.append(" - Offset:");
            result.append(String.format("%.2f", zeroOffsetZ));
            result.append("<br><br>");
            result.append(getContext().getString(R.string.gyroscope_test_nb_degree));
            result.append("<br>");
            result.append((int) sumRotationAngle);
        }

        notifyAverageObservers();
        setResults(result.toString());

        // A big value on a wrong axis was reported: wait until the test is marked ready to continue.
        if (getBigValueOnWrongAxis()) {
            return new TestState(this, "WAIT_FOR_RESUME",
                "waitForResumeAfterBadValue");
        }

        // Verify rotation threshold is reached before validating rotation
        if (!currentGyroAxis.getThresholdCleared()) {
            // Clockwise must first reach -15 degrees by default and counterclockwise +15.
            if (currentGyroAxis.clockwiseRotation) {
                if (sumRotationAngle <= -rotationStartThreshold) {
                    currentGyroAxis.setThresholdCleared(true);
                }
            }
            else {
                if (sumRotationAngle >= rotationStartThreshold) {
                    currentGyroAxis.setThresholdCleared(true);
                }
            }

            // Returns without the completion check, even on the sample that clears the threshold;
            // completion is checked from the next sample on.
            return new TimerTestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getLastStateReached(), 42);
        }

        if (currentGyroAxis.isRotationComplete()) {
            // Reset so the next direction integrates from zero, and its first sample only seeds
            // previousValue.
            sumRotationAngle = 0f;
            previousValue = 0f;

            if (vibrator != null) {
                vibrator.vibrate(vibrateTimeMs);
            }

            return new TimerTestState(this, "VERIFY_GYRO_AXIS",
                    currentGyroAxis.getNextState(), 42);
        }
        else {
            // We stay on this state until rotation completes
            return new TimerTestState(this, "VERIFY_GYRO_AXIS",
                currentGyroAxis.getLastStateReached(), 42);
        }
    }

    /**
     * Accumulates the rotation angle in degrees from the rotation speed using the trapezoidal rule
     */
    private void updateRotationAngle() {
        // Rate on the axis under test minus that axis's calibration offset.
        float newValue = getSensorAverageValues().get(currentGyroAxis.getCurrentAxis()) -
                currentGyroAxis.getZeroOffset();

        // Skips integration on the first sample after a reset and on rates at or below
        // minimumRotationSpeed in magnitude; the timestamp still advances, so a skipped interval
        // is never added later.
        if (previousValue != 0f && Math.abs(newValue) > minimumRotationSpeed) {
            float trapezoidalRuleValue = (previousValue + newValue) / 2f; // (f(a) + f(b)) / 2
            long deltaTimeNanos = System.nanoTime() - lastSampleTimeNanos;
            // Example: rates of 1.0 and 1.2 average to 1.1, and over 42,000,000 ns that gives
            // 0.0462, which divided by 0.017453292 is about 2.65 degrees.
            sumRotationAngle += trapezoidalRuleValue * deltaTimeNanos / 1000000000f / 0.017453292f; // Radians to degrees
        }
        previousValue = newValue;
        lastSampleTimeNanos = System.nanoTime();
    }

    @Override
    public float getPercentageCompleted() {
        // Share of the completion threshold reached, based on the magnitude of the angle.
        float percentage = Math.abs(sumRotationAngle) / rotationCompletedThreshold * 100f;

        if (currentGyroAxis == null) {
            return 0f;
        }

        // When the angle is zero or points the wrong way for the current direction, the result is
        // 1 rather than 0; otherwise it is capped at 100, so a counterclockwise angle of 400
        // against 320 returns 100.
        if (currentGyroAxis.getClockwiseRotation()) {
            if (sumRotationAngle >= 0f) {
                return 1f;
            }

            return (percentage <= 100f) ? percentage : 100f;
        }
        else {
            if (sumRotationAngle <= 0f) {
                return 1f;
            }

            return (percentage <= 100f) ? percentage : 100f;
        }
    }

    /**
     * Dereferences currentGyroAxis, which is null before calibration starts; the same holds for
     * the two getters below.
     */
    public Axis getCurrentAxis() {
        return currentGyroAxis.getCurrentAxis();
    }

    public float getSumRotationAngle() {
        return sumRotationAngle;
    }

    public boolean getThresholdCleared() {
        return currentGyroAxis.getThresholdCleared();
    }

    public boolean getClockwiseRotation() {
        return currentGyroAxis.getClockwiseRotation();
    }

    public boolean getKeepPhoneSteady() {
        return keepPhoneSteady;
    }

    /**
     * Synchronized together with the getter, so reads in buildRotationState see writes made under
     * the same lock.
     */
    public synchronized void setBigValueOnWrongAxis(boolean bigValue) {
        bigValueOnWrongAxis = bigValue;
    }

    public synchronized boolean getBigValueOnWrongAxis() {
        return bigValueOnWrongAxis;
    }

    public void setReadyToContinue() {
        readyToContinue = true;
    }

    /**
     * Negative values take their magnitude, values above 360 become 360, and a value below
     * rotationStartThreshold also lowers that threshold to it; -400 becomes 360, and 10 sets both
     * thresholds to 10.
     */
    public void setRotationCompletedThreshold(float value) {
        if (value < 0) {
            value = Math.abs(value);
        }

        if (value < rotationStartThreshold) {
            rotationStartThreshold = value;
        }

        rotationCompletedThreshold = (value > 360) ? 360f : value ;
    }

    public void setMaxValueDeltaOnCalibration(float value) {
        maxValueDeltaOnCalibration = value;
    }

    /**
     * Takes nanoseconds, unlike the phoneSteadyTimerInMs argument.
     */
    public void setPhoneSteadyTime(long time) {
        phoneSteadyTimeNanos = time;
    }

    /**
     * One direction of rotation about one axis; as an inner class it reads the enclosing test's
     * sumRotationAngle and completion threshold directly.
     */
    public class GyroAxis {
        private boolean clockwiseRotation;
        private boolean thresholdCleared;
        private Axis currentAxis;
        /**
         * Name of the state method for this direction, used to repeat it each sample and to resume
         * it after a bad value.
         */
        private String lastStateReached;
        private String nextState;
        private float zeroOffset;

        public GyroAxis (String lastStateReached, String nextState, Axis currentAxis,
                         boolean clockwiseRotation) {
            this.lastStateReached = lastStateReached;
            this.nextState = nextState;
            this.clockwiseRotation = clockwiseRotation;
            this.currentAxis = currentAxis;
            zeroOffset = 0f;
            thresholdCleared = false;
        }

        public void setZeroOffset(float offset) {
            zeroOffset = offset;
        }

        public float getZeroOffset() {
            return zeroOffset;
        }

        public void setThresholdCleared(boolean state) {
            thresholdCleared = state;
        }

        public boolean getThresholdCleared() {
            return thresholdCleared;
        }

        public String getLastStateReached() {
            return lastStateReached;
        }

        public String getNextState() {
            return nextState;
        }

        public Axis getCurrentAxis() {
            return currentAxis;
        }

        public boolean getClockwiseRotation() {
            return clockwiseRotation;
        }

        /**
         * Clockwise completes at an angle of -rotationCompletedThreshold or lower and
         * counterclockwise at +rotationCompletedThreshold or higher, 320 degrees by default.
         */
        public boolean isRotationComplete() {
            if (clockwiseRotation) {
                if (sumRotationAngle <= -rotationCompletedThreshold) {
                    return true;
                }
            }
            else {
                if (sumRotationAngle >= rotationCompletedThreshold) {
                    return true;
                }
            }

            return false;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            // Upper-cased axis value followed by the direction word; used in the skip log
            // messages.
            StringBuilder str = new StringBuilder();
            str.append(getCurrentAxis().getValue().toUpperCase());
            str.append(" ");

            if (getClockwiseRotation()) {
                str.append("Clockwise");
            }
            else {
                str.append("Counterclockwise");
            }

            return str.toString();
        }
    }

    // Overrides ******************************************************************************
    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.gyroscope_test_instruction_dialog;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.GYROSCOPE_SENSOR;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public int getSensorType() {
        // Selects the gyroscope as the sensor type.
        return Sensor.TYPE_GYROSCOPE;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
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
    public boolean isOrientationLocked() {
        // With the orientation locked, the orientation read in the X and Y states selects the
        // instruction image.
        return true;
    }
    // **************************************************************************** Overrides
}

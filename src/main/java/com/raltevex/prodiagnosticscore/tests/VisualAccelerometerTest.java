/*
 * Runs the accelerometer target sequence as a chain of state methods, each returning the TestState
 * to run next. Each set method posts the instructions, picks a panel image for the current screen
 * orientation, registers that axis's target and moves to its wait state. Each wait method polls
 * checkTargetStatus and re-arms itself with a TimerTestState of 42 until the target is met. After
 * completion the test records a pass and keeps refreshing values on the same timer, and each
 * refresh notifies average observers.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;
import com.raltevex.prodiagnosticscore.visualcontrol.AccelerometerTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Guides the device through accelerometer targets in the order +X, +Y, -X, -Y, +Z, -Z. An axis
 * that is not enabled is skipped straight to the next set-state. After -Z it moves to the
 * accelVerificationCompleted state.
 */
public class VisualAccelerometerTest extends AccelerometerTest {

    @Override
    public void init() {

        super.init();

        setDescription(R.string.visual_accelerometer_test_description);
        setDetailsImage("images/test_panels/spatial_test_v2.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return AccelerometerTestActivity.class;
    }

    @Override
    public TestState getFirstRunState() {
        // The third argument of every TestState here matches the name of the method for that
        // state, so renaming a state method means updating these strings.
        return new TestState(this, "SET_POSITIVE_X_TARGET", "setPositiveXTarget");
    }

    @Override
    public void updateValues() {
        super.updateValues();
        // Observers of averages are notified on every refresh, including each tick of
        // refreshValues after the test has passed.
        notifyAverageObservers();
    }

    @Override
    public TestState setPositiveXTarget() {

        if (isTestPositiveXAxis()) {
            setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
            setResults(getPersistentResult());

            // In PORTRAIT_NORMAL the positive-X panel is shown, and any other orientation shows
            // the opposite-sign panel. Each later axis follows the same rule.
            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/accelerometer_test_x_positive.png");
            } else {
                setDetailsImage("images/test_panels/accelerometer_test_x_negative.png");
            }

            // The target is registered before entering the wait state, and the wait state checks
            // the same target returned by getPositiveXTarget.
            addTarget(getPositiveXTarget());
            return new TestState(this, "WAIT_POSITIVE_X_TARGET", "waitPositiveXTarget");
        } else {
            return new TestState(this, "SET_POSITIVE_Y_TARGET", "setPositiveYTarget");
        }
    }

    @Override
    public TestState waitPositiveXTarget () {

        if (checkTargetStatus(getPositiveXTarget())) {
            return new TestState(this, "SET_POSITIVE_Y_TARGET", "setPositiveYTarget");
        } else {
            // No timeout exists in this loop: the state re-enters itself every 42 until the target
            // is met.
            return new TimerTestState(this, "WAIT_POSITIVE_X_TARGET", "waitPositiveXTarget", 42);
        }
    }

    @Override
    public TestState setNegativeXTarget() {

        // Same pattern for -X, reached after +Y; its panel choice is the reverse of the +X step.
        if (isTestNegativeXAxis()) {

            setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
            setResults(getPersistentResult());

            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/accelerometer_test_x_negative.png");
            } else {
                setDetailsImage("images/test_panels/accelerometer_test_x_positive.png");
            }

            addTarget(getNegativeXTarget());
            return new TestState(this, "WAIT_NEGATIVE_X_TARGET", "waitNegativeXTarget");
        } else {
            return new TestState(this, "SET_NEGATIVE_Y_TARGET", "setNegativeYTarget");
        }
    }

    @Override
    public TestState waitNegativeXTarget() {

        if (checkTargetStatus(getNegativeXTarget())) {
            return new TestState(this, "SET_NEGATIVE_Y_TARGET", "setNegativeYTarget");
        } else {
            // Keeps polling -X; success moves on to -Y.
            return new TimerTestState(this, "WAIT_NEGATIVE_X_TARGET", "waitNegativeXTarget", 42);
        }
    }

    @Override
    public TestState setPositiveYTarget() {

        // +Y step, reached directly after +X or when +X is disabled.
        if (isTestPositiveYAxis()) {
            setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
            setResults(getPersistentResult());

            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/accelerometer_test_y_positive.png");
            } else {
                setDetailsImage("images/test_panels/accelerometer_test_y_negative.png");
            }

            addTarget(getPositiveYTarget());
            return new TestState(this, "WAIT_POSITIVE_Y_TARGET", "waitPositiveYTarget");
        } else {
            // With +Y disabled the chain jumps to -X, which matches the path taken after +Y
            // completes.
            return new TestState(this, "SET_NEGATIVE_X_TARGET", "setNegativeXTarget");
        }
    }

    @Override
    public TestState waitPositiveYTarget() {

        if (checkTargetStatus(getPositiveYTarget())) {
            return new TestState(this, "SET_NEGATIVE_X_TARGET", "setNegativeXTarget");
        } else {
            return new TimerTestState(this, "WAIT_POSITIVE_Y_TARGET", "waitPositiveYTarget", 42);
        }
    }

    @Override
    public TestState setNegativeYTarget() {

        // -Y step; both its success and its skip lead into the Z axis.
        if (isTestNegativeYAxis()) {
            setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
            setResults(getPersistentResult());

            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/accelerometer_test_y_negative.png");
            } else {
                setDetailsImage("images/test_panels/accelerometer_test_y_positive.png");
            }

            addTarget(getNegativeYTarget());
            return new TestState(this, "WAIT_NEGATIVE_Y_TARGET", "waitNegativeYTarget");
        } else {
            return new TestState(this, "SET_POSITIVE_Z_TARGET", "setPositiveZTarget");
        }
    }

    @Override
    public TestState waitNegativeYTarget () {

        if (checkTargetStatus(getNegativeYTarget())) {
            return new TestState(this, "SET_POSITIVE_Z_TARGET", "setPositiveZTarget");
        } else {
            return new TimerTestState(this, "WAIT_NEGATIVE_Y_TARGET", "waitNegativeYTarget", 42);
        }
    }

    @Override
    public TestState setPositiveZTarget() {

        if (isTestPositiveZAxis()) {
            setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
            setResults(getPersistentResult());

            // The Z panels also swap to the opposite sign outside PORTRAIT_NORMAL, just as for X
            // and Y.
            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/accelerometer_test_z_positive.png");
            } else {
                setDetailsImage("images/test_panels/accelerometer_test_z_negative.png");
            }

            addTarget(getPositiveZTarget());
            return new TestState(this, "WAIT_POSITIVE_Z_TARGET", "waitPositiveZTarget");
        } else {
            return new TestState(this, "SET_NEGATIVE_Z_TARGET", "setNegativeZTarget");
        }
    }

    @Override
    public TestState waitPositiveZTarget() {

        if (checkTargetStatus(getPositiveZTarget())) {
            return new TestState(this, "SET_NEGATIVE_Z_TARGET", "setNegativeZTarget");
        } else {
            return new TimerTestState(this, "WAIT_POSITIVE_Z_TARGET", "waitPositiveZTarget", 42);
        }
    }

    @Override
    public TestState setNegativeZTarget() {

        // -Z is the final axis, and both paths out of it end at completion.
        if (isTestNegativeZAxis()) {
            setPersistentResult(getContext().getString(R.string.accelerometer_test_instructions));
            setResults(getPersistentResult());

            if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
                setDetailsImage("images/test_panels/accelerometer_test_z_negative.png");
            } else {
                setDetailsImage("images/test_panels/accelerometer_test_z_positive.png");
            }

            addTarget(getNegativeZTarget());
            return new TestState(this, "WAIT_NEGATIVE_Z_TARGET", "waitNegativeZTarget");
        } else {
            // If every axis is disabled, the chain reaches completion without adding any target,
            // and the test is still marked as passed.
            return new TestState(this, "ACCEL_VERIFICATION_COMPLETED", "accelVerificationCompleted");
        }
    }

    @Override
    public TestState waitNegativeZTarget() {

        if (checkTargetStatus(getNegativeZTarget())) {
            return new TestState(this, "ACCEL_VERIFICATION_COMPLETED", "accelVerificationCompleted");
        } else {
            return new TimerTestState(this, "WAIT_NEGATIVE_Z_TARGET", "waitNegativeZTarget", 42);
        }
    }

    @Override
    public TestState accelVerificationCompleted() {
        // Result text is the completion string plus the pass string, joined with " - ".
        setResults(getContext().getString(R.string.accelerometer_test_completed) + " - " + getContext().getString(R.string.pass_html));
        setSystemResult(TestResult.TestExecutionResult.PASS);
        // After passing, the state keeps running refreshValues instead of ending.
        return new TestState(this, "REFRESH_VALUES", "refreshValues");
    }

    @Override
    public TestState refreshValues() {
        // This state always returns itself, so values are refreshed and observers notified every
        // 42 for as long as it stays active.
        updateValues();
        return new TimerTestState(this, "REFRESH_VALUES", "refreshValues", 42);
    }

    public List<AccelerometerTest.Target> getTargets() {
        // Returns a new list holding the same targets, so callers can add or remove entries
        // without touching the test's own list.
        return new ArrayList<>(getTargetList());
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.ACCELEROMETER_SENSOR;
    }

    @Override
    public boolean doesRunInBackground() {
        // Reports that this test runs in the background.
        return true;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        // Marked DISABLED in the test support level.
        return Test.TestSupport.DISABLED;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }
}

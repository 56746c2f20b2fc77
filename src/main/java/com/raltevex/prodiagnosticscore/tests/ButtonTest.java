/*
 * Base for key tests: counts presses of one key code supplied by a subclass and fails after too
 * many presses of other keys. The activity feeds each key press to onKeyPress, which updates the
 * shared counters. updateKeyPress is the polling state that turns those counters into a result
 * text and a PASS or FAIL verdict. The limits come from init defaults or suite arguments, and
 * setup resets the counters before each run.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.utils.KeyCodeFormatter;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for testing various buttons.
 */
public abstract class ButtonTest extends Test implements ButtonTestActivity.KeyPressListener {
    /**
     * Specifies the desired and current count for the button test.
     */
    int pressCount, failedCount, targetCount, maxWrongPresses;
    /**
     * Last key pressed, or -1 if none.
     */
    int lastKeyCode;
    /**
     * Text to display above button test status.
     */
    String headerText;

    /**
     * When false, onKeyPress returns false right away and nothing is counted.
     */
    protected boolean enabled;

    /**
     * Set from the checkForHeadset argument and only read back through checkForHeadset().
     */
    boolean requiresHeadset;

    /**
     * Default limits: one correct press passes and one wrong press fails.
     */
    public void init() {
        super.init();
        targetCount = 1;
        maxWrongPresses = 1;
        enabled = true;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#setup()
     */
    @Override
    public void setup() {
        // Only the counters and last key are reset. The limits set by init or by arguments carry
        // over between runs.
        super.setup();
        pressCount = 0;
        failedCount = 0;
        lastKeyCode = -1;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#teardown()
     */
    @Override
    public void teardown() {
    }

    /**
     * Returns true for ignored keys, and for the target key until targetCount is reached. Example
     * with targetCount 2: the third press of the right key returns false and does not raise
     * pressCount. A wrong key returns false and adds to failedCount, except in consumer builds.
     */
    public boolean onKeyPress(int keyCode) {
        if (!enabled)
            return false;

        if (getIgnoredKeyCodes().contains(keyCode))
            return true;

        lastKeyCode = keyCode;
        // Any key that is not ignored becomes lastKeyCode, correct or not.
        if (keyCode == getKeyCode()) {
            if (pressCount < targetCount) {
                ++pressCount;
                return true;
            }
        } else if (!BuildConfigUtils.isConsumer())
            ++failedCount;

        return false;
    }

    /**
     * @return the keyCode that is associated with the button test.
     */
    protected abstract int getKeyCode();

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getActivityClass()
     */
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return ButtonTestActivity.class;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getPreconditionState()
     */
    @Override
    public TestState getPreconditionState() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getFirstRunState()
     */
    @Override
    public TestState getFirstRunState() {
        // Names updateKeyPress as the state to run first.
        return new TestState(this, "UPDATE_KEY_PRESS", "updateKeyPress");
    }

    @SuppressLint("NewApi")
    public TestState updateKeyPress() {
        StringBuilder sb = new StringBuilder();
        if (headerText != null) {
            sb.append(headerText);
            sb.append("<br>");
        }
        if (lastKeyCode != -1) {
            // Shows the last key pressed, in bold, using KeyCodeFormatter's localized name.
            sb.append(String.format(getContext().getString(R.string.button_test_key_press), HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(lastKeyCode))));
        }

        sb.append("<br>");
        if (failedCount > 0) {
            sb.append(String.format(getContext().getString(R.string.button_test_failed_count), failedCount));
        }

        sb.append("<br>");
        // A FAIL is final, but a PASS can still turn into FAIL. The wrong-press limit is checked
        // before the target. Example: with maxWrongPresses 1, one wrong key fails the test even
        // after the target count was reached. With maxWrongPresses 0, the first poll fails it.
        if (getSystemResult() != TestResult.TestExecutionResult.FAIL) {
            if (failedCount >= maxWrongPresses) {
                setSystemResult(TestResult.TestExecutionResult.FAIL);
            } else if (pressCount >= targetCount) {
                setSystemResult(TestResult.TestExecutionResult.PASS);
            }
        }

        String s = getKeyPressCountString();
        // Picks the fail, pass or waiting HTML marker that is placed into the count string next to
        // pressCount.
        String image = (getSystemResult() == TestResult.TestExecutionResult.FAIL ? getContext().getString(R.string.fail_html)
                : getSystemResult() == TestResult.TestExecutionResult.PASS ? getContext().getString(R.string.pass_html) : getContext().getString(R.string.waiting_html));
        sb.append(String.format(s, pressCount, image));
        setResults(sb.toString());
        // Reschedules itself with a 250 delay, so the text and verdict follow key presses as they
        // happen.
        return new TimerTestState(this, "UPDATE_KEY_PRESS", "updateKeyPress", 250);
    }

    @Override
    public boolean setArgument(Argument arg) {
        switch (arg.getName()) {
            case "buttonPressCount":
                // buttonPressCount sets the target number of correct presses.
                // wrongButtonPressCount sets the number of wrong presses that triggers FAIL.
                targetCount = Argument.getIntegerValue(arg.getValue());
                return true;
            case "wrongButtonPressCount":
                maxWrongPresses = Argument.getIntegerValue(arg.getValue());
                return true;
            case "checkForHeadset":
                requiresHeadset = Argument.getBooleanValue(arg.getValue());
                return true;
        }
        return super.setArgument(arg);
    }

    /**
     * The format receives pressCount and then the result marker. Subclasses may supply their own
     * string with the same two arguments.
     */
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.button_test_key_count);
    }

    /**
     * @return target number of key presses required for the test to pass (default value
     * is 1).
     */
    public int getTargetCount() {
        return targetCount;
    }

    /**
     * @param target target number of key presses required for the test to pass.
     */
    public void setTargetCount(int target) {
        this.targetCount = target;
    }

    public boolean onKeyDown(int keyCode) {
        // True only for the target key while the result is still INCOMPLETE and pressCount has not
        // passed targetCount. onKeyUp uses the same check.
        return (keyCode == getKeyCode()
                && (pressCount <= targetCount)
                && (getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE));
    }

    public boolean onKeyUp(int keyCode) {
        return (keyCode == getKeyCode()
                && (pressCount <= targetCount)
                && (getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE));
    }

    public boolean doesRunInBackground() {
        return true;
    }

    /**
     * Empty by default. Subclasses return key codes that onKeyPress consumes without counting as
     * right or wrong.
     */
    public List<Integer> getIgnoredKeyCodes() {
        return new ArrayList<Integer>();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    public boolean checkForHeadset() {
        return requiresHeadset;
    }
}

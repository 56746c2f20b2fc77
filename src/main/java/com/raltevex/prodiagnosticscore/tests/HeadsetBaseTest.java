/*
 * Provides a shared headset jack test in which a subclass chooses whether the goal is plugging in
 * or unplugging and which initial text is shown. After setup obtains the audio manager,
 * getFirstRunState shows that text and enters a 250-interval polling state that waits for the
 * goal. Reaching the goal sets PASS, and monitorHeadset then keeps polling; if the jack state
 * later leaves the goal, the result turns to FAIL and the shown status follows the current jack
 * state. In factory test automation mode, jack state comes from the Mock singleton instead of the
 * audio manager.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.media.AudioManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.Mock;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public abstract class HeadsetBaseTest extends Test {
    private AudioManager audioManager;
    /**
     * String resource id shown first in getFirstRunState; subclasses set it from init through
     * setTestInitial.
     */
    private int testInitialResId;
    /**
     * True when the test waits for a plug-in; false waits for unplugging. It is also the state
     * monitorHeadset expects after success.
     */
    private boolean headsetGoalIsPlug;
    /**
     * Set by the wait and monitor methods before publishResults uses it, because publishResults
     * prints it first.
     */
    private String headsetStatusMessage;

    @Override
    public void init() {
        super.init();
    }

    public void setTestInitial(int testInitialResId){
        this.testInitialResId=testInitialResId;
    }

    @SuppressWarnings("SameParameterValue")
    public void setHeadsetGoalIsPlug(boolean headsetGoalIsPlug){
        this.headsetGoalIsPlug=headsetGoalIsPlug;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public void setup() {
		super.setup();

        // A null result here makes getFirstRunState fail the test without polling.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void teardown() {
        audioManager = null;
    }

    @Override
    public TestState getFirstRunState() {
        // Shown before the branch and replaced by the failure text when the audio manager is
        // missing.
        setResults(getContext().getString(testInitialResId));

        if (audioManager != null) {
            if (headsetGoalIsPlug) {
                return new TestState(this, "WAIT_FOR_HEADSET_PLUG", "waitForHeadsetPlug");
            } else {
                return new TestState(this, "WAIT_FOR_HEADSET_UNPLUG", "waitForHeadsetUnplug");
            }
        } else {
            setResults(getContext().getString(R.string.headset_test_failure_result));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }
    }

    /**
     * Polls the jack every 250 until it reads unplugged, then records the unplug status message
     * for publishResults.
     */
    public TestState waitForHeadsetUnplug() {
        if (!isHeadsetPlugged()) {
            headsetStatusMessage = getContext().getString(R.string.headset_test_unplug);
            return new TestState(this, "SUCCESS", "onSuccess");
        } else {
            return new TimerTestState(this, "WAIT_FOR_HEADSET_UNPLUG", "waitForHeadsetUnplug", 250);
        }
    }

    public TestState waitForHeadsetPlug() {
        if (isHeadsetPlugged()) {
            headsetStatusMessage = getContext().getString(R.string.headset_test_plug);
            return new TestState(this, "SUCCESS", "onSuccess");
        } else {
            return new TimerTestState(this, "WAIT_FOR_HEADSET_PLUG", "waitForHeadsetPlug", 250);
        }
    }

    /**
     * Sets PASS before publishing, so the text ends with the pass marker, then moves into
     * continuous monitoring.
     */
    public TestState onSuccess() {
        setSystemResult(TestResult.TestExecutionResult.PASS);
        publishResults();
        return new TimerTestState(this, "MONITOR_HEADSET", "monitorHeadset", 250);
    }

    public TestState monitorHeadset() {
        // FAIL is never set back to PASS here. Once the jack leaves the goal state, for example
        // when a plug test sees the headset removed, the test stays failed even if the headset is
        // plugged back in.
        if (isHeadsetPlugged()!=headsetGoalIsPlug) {
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }
        // While failed, each poll republishes so the shown message follows the current jack state,
        // plugged or unplugged, always with the fail marker.
        if(getSystemResult() == TestResult.TestExecutionResult.FAIL) {
            if (isHeadsetPlugged()) {
                headsetStatusMessage = getContext().getString(R.string.headset_test_plug);
                publishResults();
            } else {
                headsetStatusMessage = getContext().getString(R.string.headset_test_unplug);
                publishResults();
            }
        }
        return new TimerTestState(this, "MONITOR_HEADSET", "monitorHeadset", 250);
    }

    //Check if headset is plugged in
    public boolean isHeadsetPlugged() {
        // Automation mode reads the mocked flag, so scripted runs can drive the test without real
        // hardware.
        if (Mode.getMode(Mode.ApplicationModes.FACTORY).isTestAutomation()) {
            return Mock.instance().headsetPlugged;
        } else {
			return audioManager.isWiredHeadsetOn();
        }
    }

    /**
     * Builds status message, a separator and a pass or fail marker chosen from the current system
     * result.
     */
    private void publishResults() {
        StringBuilder resultText = new StringBuilder();
        resultText.append(headsetStatusMessage);
        resultText.append(" - ");
        if (getSystemResult() == TestResult.TestExecutionResult.PASS) {
            resultText.append(getContext().getString(R.string.pass_html));
        } else {
            resultText.append(getContext().getString(R.string.fail_html));
        }
        setResults(resultText.toString());
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.HEADSET;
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
    public boolean isSuspendable() {
        return true;
    }
}

/*
 * Runs the softkey backlight test on a device whose descriptor approves that feature, and checks
 * that once the test passes its window asks for full button brightness.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftkeyBacklightTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void theKeysAreLitAndTheTestPasses() {
        // The approval is set before start so that the run sees it when it begins.
        DisplayTestRun.deviceDescriptorApproves("SOFTKEY_BACKLIGHT");
        DisplayTestRun run = DisplayTestRun.start("SoftkeyBacklightTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        // A window's buttonBrightness runs from 0 to 1, so 1 is full brightness, and the zero
        // delta demands exactly 1.
        assertEquals(1f, activity.getWindow().getAttributes().buttonBrightness, 0f);
    }
}

/*
 * Runs the back LED ring test on a phone whose descriptor approves it, and checks that it is still
 * INCOMPLETE while the screen stays on and reaches PASS after the power service reports the screen
 * off.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackLedRingTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void passesOnceTheScreenGoesOff() throws InterruptedException {
        DisplayTestRun.deviceDescriptorApproves("BACK_LED_RING");
        DisplayTestRun run = DisplayTestRun.start("BackLedRingTest");
        // The pause lets the running test act first, so the INCOMPLETE check shows that it does
        // not pass on its own.
        Thread.sleep(300);
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
    }
}

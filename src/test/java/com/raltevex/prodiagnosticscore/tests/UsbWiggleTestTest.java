/*
 * Runs the USB wiggle test on plug states from DefinedTestRun.plug. A plugged cable passes; once
 * the connection drops, the test fails and stays failed even after power returns.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.DefinedTestRun.plug;
import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbWiggleTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void pluggedCablePassesAndADropFailsForGood() {
        // Starting unplugged makes the USB plug a change that the test sees.
        plug(0);
        DefinedTestRun run = new DefinedTestRun("UsbWiggleTest");
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        run.await(TestExecutionResult.PASS);

        // A single drop while running is enough to turn PASS into FAIL.
        plug(0);
        run.await(TestExecutionResult.FAIL);
        // Plugging back in, even into AC, updates the text but not the verdict, which the check on
        // the next lines confirms.
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        TestEnvironment.idleUntil(() -> run.test.getResultString().startsWith("Plug state: connected"), 5000);
        assertEquals(TestExecutionResult.FAIL, run.test.getSystemResult());
    }
}

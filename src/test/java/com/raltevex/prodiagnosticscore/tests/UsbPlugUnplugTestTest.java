/*
 * Feeds power-source states to the charging tests through DefinedTestRun.plug. Each case first
 * reports unplugged (0) before the run starts, so the first plug is a change that the test sees.
 * Each test is a single run whose counts carry across events. A plug beyond the required number, a
 * second unplug, or a charger of the wrong kind keeps it from PASS.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.DefinedTestRun.plug;
import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug and unplug counting of UsbPlugUnplugTest, through UsbPlugTest, UsbUnplugTest and
 * WirelessChargeTest, fed by the sticky battery broadcast's power source.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbPlugUnplugTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void plugPassesAndAPlugPastTheCountFails() {
        plug(0);
        DefinedTestRun run = new DefinedTestRun("UsbPlugTest");
        TextView description = run.activity.findViewById(R.id.descriptionTextView);
        // The description states the required count, here one plug.
        assertEquals("Plug the USB cable from a computer into the phone 1 time(s).", description.getText().toString());

        // The single required plug is enough for PASS.
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        run.await(TestExecutionResult.PASS);

        // Unplugging and plugging in again, this time into AC, makes a second plug; the count
        // reaches 2, past the one allowed, so AC and USB both count as plugs.
        plug(0);
        TestEnvironment.idleUntil(() -> run.test.getResultString().contains("USB or charger: unplugged"), 5000);
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        // the result comes before its text
        TestEnvironment.idleUntil(() -> run.test.getResultString().startsWith("Too many plugs: 2"), 5000);
        // This is read after the text has appeared, by which time the FAIL is already set.
        assertEquals(TestExecutionResult.FAIL, run.test.getSystemResult());
    }

    @org.junit.Test
    public void unplugPassesAfterAPlugAndASecondUnplugFails() {
        plug(0);
        DefinedTestRun run = new DefinedTestRun("UsbUnplugTest");
        // The unplug test needs a plug first; once it has one it waits for the charger to go.
        plug(BatteryManager.BATTERY_PLUGGED_AC);
        TestEnvironment.idleUntil(() -> run.test.getResultString().contains("Waiting for the charger to be unplugged"), 5000);
        // Only the unplug that follows the plug gives PASS.
        plug(0);
        run.await(TestExecutionResult.PASS);

        // A new plug followed by a second unplug fails the test, so only one unplug is allowed.
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        TestEnvironment.idleUntil(() -> run.test.getResultString().contains("plugged into USB"), 5000);
        plug(0);
        run.await(TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void wirelessChargeCountsOnlyTheWirelessCharger() {
        plug(0);
        DefinedTestRun run = new DefinedTestRun("WirelessChargeTest", true);
        // A USB plug shows in the text but does not count, so the test stays INCOMPLETE.
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        TestEnvironment.idleUntil(() -> run.test.getResultString().contains("Wireless charger: plugged into USB"), 5000);
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // Only the wireless source passes.
        plug(BatteryManager.BATTERY_PLUGGED_WIRELESS);
        run.await(TestExecutionResult.PASS);
    }
}

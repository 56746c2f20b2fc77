/*
 * Checks the level, health and charging circuit battery tests against battery states set before
 * each run, and checks the result text each one reports. The charging circuit case also checks the
 * level stored on its first run, and that later runs are judged against that stored level.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.DefinedTestRun.battery;
import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The battery tests, fed by the sticky battery broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryTestsTest {

    private static final int GOOD = BatteryManager.BATTERY_HEALTH_GOOD;
    private static final int USB = BatteryManager.BATTERY_PLUGGED_USB;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void levelPassesFromTheMinimumAndFailsBelowIt() {
        // the shipped definition asks for 30 %
        battery(0, 30, BatteryManager.BATTERY_STATUS_DISCHARGING, GOOD);
        // Exactly 30 % passes, so the minimum itself is accepted.
        new DefinedTestRun("BatteryLevelTest").await(TestExecutionResult.PASS);

        // A level one below the minimum fails, and the result text ends with the level that was
        // read.
        battery(0, 29, BatteryManager.BATTERY_STATUS_DISCHARGING, GOOD);
        DefinedTestRun low = new DefinedTestRun("BatteryLevelTest");
        low.await(TestExecutionResult.FAIL);
        TestEnvironment.idleUntil(() -> low.test.getResultString().endsWith("Current level: 29%"), 5000);
    }

    @org.junit.Test
    public void goodHealthPassesAndADeadBatteryFails() {
        battery(0, 50, BatteryManager.BATTERY_STATUS_DISCHARGING, GOOD);
        new DefinedTestRun("BatteryHealthTest").await(TestExecutionResult.PASS);

        battery(0, 50, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_DEAD);
        DefinedTestRun dead = new DefinedTestRun("BatteryHealthTest");
        dead.await(TestExecutionResult.FAIL);
        TestEnvironment.idleUntil(() -> dead.test.getResultString().startsWith("Battery health: Dead"), 5000);
    }

    @org.junit.Test
    public void chargingCircuitStoresTheFirstLevelAndFailsALaterDrop() {
        battery(0, 80, BatteryManager.BATTERY_STATUS_DISCHARGING, GOOD);
        DefinedTestRun first = new DefinedTestRun("BatteryChargingCircuitTest");
        // Plugged into USB but not charging, the first run shows its waiting text and stays
        // INCOMPLETE; only the charging status passes it.
        battery(USB, 80, BatteryManager.BATTERY_STATUS_NOT_CHARGING, GOOD);
        TestEnvironment.idleUntil(() -> first.test.getResultString().endsWith("Waiting for the phone to charge…"), 5000);
        assertEquals(TestExecutionResult.INCOMPLETE, first.test.getSystemResult());
        battery(USB, 80, CHARGING, GOOD);
        first.await(TestExecutionResult.PASS);
        // The run is stopped before the stored level is read and before the next run starts; -1
        // stands for no stored level.
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        assertEquals(80, PreferencesManager.getInt(BatteryChargingCircuitTest.INITIAL_BATTERY_LEVEL, -1));

        // At 80 % again the level has not dropped from the stored 80, so the second run passes.
        battery(USB, 80, CHARGING, GOOD);
        DefinedTestRun same = new DefinedTestRun("BatteryChargingCircuitTest");
        same.await(TestExecutionResult.PASS);
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();

        // 79 is one below the stored 80, which fails the run even though the battery reports full.
        battery(USB, 79, BatteryManager.BATTERY_STATUS_FULL, GOOD);
        new DefinedTestRun("BatteryChargingCircuitTest").await(TestExecutionResult.FAIL);
    }
}

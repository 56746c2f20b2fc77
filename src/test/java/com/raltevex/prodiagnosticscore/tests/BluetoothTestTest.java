/*
 * Runs the Bluetooth test on a phone with the Bluetooth feature in two cases. In the first, a scan
 * sees one device, the test passes, and the scan is left stopped and the adapter off. In the
 * second, a scan in airplane mode fails with the no discovery text.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @org.junit.Test
    public void aDeviceSeenByTheLeScanPassesAndBluetoothIsTurnedBackOff() {
        ConnectivityTestRun.phoneWith(env, PackageManager.FEATURE_BLUETOOTH);
        // The adapter starts off, so finding it disabled at the end shows the test turned it back
        // off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        ConnectivityTestRun run = new ConnectivityTestRun("BluetoothTest");
        // The device can only be reported once the test has registered its LE scan callback.
        TestEnvironment.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);

        // One device at -60 with an empty scan record is enough for the list to hold one entry and
        // for the test to pass.
        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, new byte[0]);

        run.await(TestExecutionResult.PASS);
        assertEquals(1, ((BluetoothTest) run.test).getDeviceList().size());
        ConnectivityTestRun.stopCurrentTest();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(adapter.isEnabled());
    }

    @org.junit.Test
    public void aScanThatCannotStartFails() {
        // in airplane mode the radio takes no LE scan
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        ConnectivityTestRun.phoneWith(env, PackageManager.FEATURE_BLUETOOTH);
        // The adapter is already on here, so the failure comes from the scan and not from turning
        // Bluetooth on.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        ConnectivityTestRun run = new ConnectivityTestRun("BluetoothTest");

        run.await(TestExecutionResult.FAIL);
        run.awaitResults(app.getString(R.string.bluetooth_test_no_discovery));
    }
}

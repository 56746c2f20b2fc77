/*
 * Checks that the connectivity test passes only once it has found both a Wi-Fi network and a
 * Bluetooth device. Each case starts from a phone with Bluetooth hardware, its adapter off and one
 * scanned network. It then runs the shipped test through ConnectivityTestRun and, where needed,
 * answers the test's LE scan through the shadowed adapter.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void phoneWithWiFiAndBluetooth() {
        // The Bluetooth feature is declared and the program restarted first; only then are the
        // adapter state and scan results set, so they are not set before the restart.
        ConnectivityTestRun.phoneWith(env, PackageManager.FEATURE_BLUETOOTH);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        // One scan result, so the Wi-Fi count the test reports is 1, as the second case expects.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Collections.singletonList(
                        ShadowScanResult.newInstance("lab", "00:11:22:33:44:55", "", -50, 2412)));
    }

    @org.junit.Test
    public void aNetworkAndADeviceInRangePass() {
        ConnectivityTestRun run = new ConnectivityTestRun("ConnectivityTest");
        // The device can be delivered only after the test has registered its LE scan callback;
        // until then getSingleLeScanCallback has no callback to return.
        TestEnvironment.idleUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);

        // Reports one device at -60 dBm through that single callback, so both counts are non-zero.
        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, new byte[0]);

        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void aNetworkAloneIsNotEnough() {
        ConnectivityTestRun run = new ConnectivityTestRun("ConnectivityTest");

        // No LE scan result is ever delivered here, so the text reports 1 network and 0 devices,
        // and the result stays INCOMPLETE rather than turning to FAIL.
        run.awaitResults(String.format(app.getString(R.string.connectivity_test_wifi_results), 1));
        run.awaitResults(String.format(app.getString(R.string.connectivity_test_bluetooth_results), 0));
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());
    }
}

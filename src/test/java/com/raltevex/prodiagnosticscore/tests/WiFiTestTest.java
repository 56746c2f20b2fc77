/*
 * Tests the WiFi diagnostic through ConnectivityTestRun on Robolectric's shadow WifiManager. The
 * first test feeds two scan results and expects a pass, one listed network name and WiFi off again
 * after the run stops. The second sends a scan broadcast with no results and expects the test to
 * stay incomplete.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WiFiTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the Robolectric application, so setWifiEnabled and setScanResults below act on
     * the same shadow the test under run reads.
     */
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @org.junit.Test
    public void networksInRangePassOnceEachAndWiFiIsTurnedBackOff() {
        // WiFi starts off, so the last assertion shows that stopping the test restores the state
        // it found.
        wifiManager.setWifiEnabled(false);
        // Two access points share the name "lab" but differ in address, signal level and
        // frequency, so the name list must hold each name once.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("lab", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("lab", "00:11:22:33:44:66", "", -60, 5180)));
        ConnectivityTestRun run = new ConnectivityTestRun("WiFiTest");

        run.await(TestExecutionResult.PASS);
        // The two results collapse to the single entry "lab".
        assertEquals(Arrays.asList("lab"), ((WiFiTest) run.test).getNetworkNames());

        ConnectivityTestRun.stopCurrentTest();
        assertFalse(wifiManager.isWifiEnabled());
    }

    @org.junit.Test
    public void aScanThatFindsNothingKeepsWaiting() {
        ConnectivityTestRun run = new ConnectivityTestRun("WiFiTest");
        // Waits until the run has reached the results text before the broadcast below is sent.
        run.awaitResults(app.getString(R.string.wifi_test_results));

        // No scan results were set, so this broadcast delivers an empty scan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ConnectivityTestRun.idleFor(400);

        // Finding nothing neither passes nor fails the test; it keeps waiting.
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());
    }
}

/*
 * Checks that the device can see Wi-Fi networks by enabling Wi-Fi, scanning repeatedly and passing
 * once at least one accepted network has been found. setup turns Wi-Fi on and registers a
 * scan-results receiver that only raises a shared flag. The state chain then runs waitWiFiOn until
 * Wi-Fi is enabled, checkWifi to clear saved networks and start the first scan, and refreshResults
 * on a repeating timer that consumes the flag, filters results through the optional include and
 * exclude lists and scans again. teardown restores the earlier Wi-Fi setting and unregisters the
 * receiver, so it must follow setup.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.TestStateObserver;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.gui.views.ConnectivityImageView;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.ConnectivityTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WiFiTest extends Test {
    /**
     * Wi-Fi state captured in setup before it is forced on, so teardown can put it back.
     */
    private boolean wifiWasEnabled;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private BroadcastReceiver scanResultsReceiver;
    /**
     * Set by the broadcast receiver and read-and-cleared by isResultsAvailable, with both sides
     * holding the instance lock.
     */
    private boolean scanResultsPending;

    /**
     * SSIDs accepted so far, without duplicates, in the order first seen; it is cleared at each
     * setup so a rerun starts empty.
     */
    private List<String> networkNames;

    /**
     * Filter lists taken from suite arguments, where each map is read for one "SSID" or "MAC"
     * entry; they default to empty lists, which accept every network.
     */
    private List<Map<String, String>> includeNetworks;
    private List<Map<String, String>> excludeNetworks;

    private ConnectivityImageView.TestImageState testImageState;

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.wifi_test_label);
        setDescription(R.string.wifi_test_description);
        setReminderMessageRes(R.string.wifi_test_reminder_message);

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_wifi.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_wifi.png"));
        setDetailsImage("images/test_panels/wifi_test.png");

        networkNames = new ArrayList<>();

        includeNetworks = Collections.emptyList();
        excludeNetworks = Collections.emptyList();

        testImageState = ConnectivityImageView.TestImageState.WAITING;
    }


    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return ConnectivityTestActivity.class;
    }


    @Override
    public void setup() {
        super.setup();

        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (wifiManager != null) {
            wifiWasEnabled = wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(true);
        } else {
            logger.log(Logger.Level.ERROR, "WiFi manager is null");
        }

        networkNames.clear();

        scanResultsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    Log.i(getClass().getSimpleName(), "Received android.net.wifi.SCAN_RESULTS");

                    onScanResultsAvailable();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // Registered on the application context from ProDiagnosticsCore, and teardown unregisters
        // on that same context, which it must do for the receiver to be found.
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(scanResultsReceiver, intentFilter);

        setTestImageState(ConnectivityImageView.TestImageState.WAITING);
        updateConnectivityPanelImage();
    }

    @Override
    public void teardown() {
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(wifiWasEnabled);
            wifiManager = null;
        }

        ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(scanResultsReceiver);
        scanResultsReceiver = null;
    }


    @Override
    public TestState getPreconditionState() {
        updateConnectivityPanelImage() ;
        return new TestState(this, "WAIT_WIFI_ON", "waitWiFiOn");
    }


    /**
     * Polls while Wi-Fi is off, showing the turn-on prompt and rescheduling itself with a 100
     * argument, and returns null to end the wait once isWifiOn is true.
     */
    public TestState waitWiFiOn()
    {
        updateConnectivityPanelImage() ;

        if (isWifiOn())
        {
            return null;
        }

        setResults(getContext().getString(R.string.wifi_test_wait_turn_on));
        return new TimerTestState(WiFiTest.this, "WAIT_WIFI_ON", "waitWiFiOn", 100);
    }


    public boolean isWifiOn()
    {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }


    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "CHECK_WIFI", "checkWifi");
    }

    public TestState checkWifi() {
        if (wifiManager == null) {
            setResults(getContext().getString(R.string.wifi_test_failure));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        // Forget all remembered networks

        if (BuildConfigUtils.isProDiagnostics() && !BuildConfigUtils.isDemo()) {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

            if (configuredNetworks != null) {
                for (WifiConfiguration configuration : configuredNetworks) {
                    wifiManager.removeNetwork(configuration.networkId);
                    wifiManager.saveConfiguration();
                }
            }
        }

        // In no-UI runs an already connected active Wi-Fi network passes the test at once, but the
        // scan still starts and refreshing continues as usual.
        if (isRunNoUI()) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                    }
                }
            }
        }

        startScan();

        return new TestState(this, "REFRESH_RESULTS", "refreshResults");
    }

    public void startScan() {
        wifiManager.startScan();
    }

    /**
     * Never ends on its own: every call returns a timer state back to refreshResults, and PASS is
     * set on any call where at least one network name is held.
     */
    public TestState refreshResults() {
        StringBuilder results = new StringBuilder();

        // A new scan is requested only after a results broadcast was consumed, so scans are
        // chained one after another rather than issued every cycle.
        if (isResultsAvailable()) {
            List<ScanResult> scanResults = wifiManager.getScanResults();

            Log.i(getClass().getSimpleName(), "Received " + scanResults.size() + " scan results.");

            for (ScanResult scanResult : scanResults) {
                if (shouldAddScanResult(scanResult)) {
                    addNetworkName(scanResult.SSID);
                }
            }

            startScan();
        }

        results.append(getContext().getString(R.string.wifi_test_results));

        // Consumer builds show only the heading, while other builds list each name on its own line
        // and add the pass text once names exist.
        if (!BuildConfigUtils.isConsumer()) {
            results.append("<br>");

            for (String networkName : networkNames) {
                results.append(networkName);
                results.append("<br>");
            }
        }


        // Because networkNames only grows during a run, once it is non-empty every later refresh
        // keeps the COMPLETED image and the PASS result.
        if (networkNames.size() > 0) {
            setTestImageState(ConnectivityImageView.TestImageState.COMPLETED);

            if (!BuildConfigUtils.isConsumer()) {
                results.append(getContext().getString(R.string.pass_html));
            }

            setSystemResult(TestResult.TestExecutionResult.PASS);
        } else {
            setTestImageState(ConnectivityImageView.TestImageState.WAITING);
        }

        setResults(results.toString());

        updateConnectivityPanelImage();

        return new TimerTestState(WiFiTest.this, "REFRESH_RESULTS", "refreshResults", 100);
    }

    /**
     * A non-empty include list admits only matching results, and the exclude list then removes
     * matches from whatever passed. For example, with include holding SSID "Lab" and an empty
     * exclude list, a result named "lab" is kept because matching ignores case, while "Guest" is
     * dropped; with both lists empty every result is kept.
     */
    private boolean shouldAddScanResult(ScanResult scanResult) {
        if (includeNetworks.size() > 0) {
            if (matchesNetworkList(includeNetworks, scanResult)) {
                return !matchesNetworkList(excludeNetworks, scanResult);
            } else {
                return false;
            }
        } else {
            if (excludeNetworks.size() > 0) {
                return !matchesNetworkList(excludeNetworks, scanResult);
            } else {
                return true;
            }
        }
    }

    /**
     * Each map must hold at least one entry, and only its first is read; keys other than "SSID"
     * and "MAC" never match. An SSID entry is compared with the result's SSID and a MAC entry with
     * its BSSID.
     */
    private boolean matchesNetworkList(List<Map<String, String>> networksList, ScanResult networkToCheck) {

        // Each entry holds a single "SSID" or "MAC" key, compared case-insensitively
        for (Map<String, String> network : networksList) {
            Map.Entry<String, String> entry = network.entrySet().iterator().next();
            if (entry.getKey().equals("SSID")) {
                if (networkToCheck.SSID.toLowerCase().equals(entry.getValue().toLowerCase())) {
                    return true;
                }
            } else if (entry.getKey().equals("MAC")) {
                if (networkToCheck.BSSID.toLowerCase().equals(entry.getValue().toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void onScanResultsAvailable() {
        scanResultsPending = true;
    }

    /**
     * Reading and clearing happen under the same lock as onScanResultsAvailable, so a broadcast
     * cannot slip in between the two steps, and several broadcasts between refreshes count as one.
     */
    public synchronized boolean isResultsAvailable() {
        boolean pending = scanResultsPending;
        scanResultsPending = false;

        return pending;
    }

    /**
     * The linear search keeps exact duplicates out, and this comparison is case-sensitive, unlike
     * the filter lists.
     */
    public void addNetworkName(String networkName) {
        for (String name : networkNames) {
            if (name.equals(networkName)) {
                return;
            }
        }

        networkNames.add(networkName);
    }


    /**
     * Returns the live list rather than a copy, so callers see later additions.
     */
    public List<String> getNetworkNames() {
        return networkNames;
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }


    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.WIFI;
    }


    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    /**
     * An argument equal to "IncludeNetworks" or "ExcludeNetworks" replaces that filter list with
     * its value, cast without checking element types; any other argument goes to the parent.
     */
    @Override
    public boolean setArgument(Argument argument) {
        if (argument.equals("IncludeNetworks")) {
            includeNetworks = (List<Map<String, String>>) Argument.getArgumentValue(argument);
            return true;
        } else if (argument.equals("ExcludeNetworks")) {
            excludeNetworks = (List<Map<String, String>>) Argument.getArgumentValue(argument);
            return true;
        } else {
            return super.setArgument(argument);
        }
    }

    @Override
    public List<String> getPermissions() {
        List<String> permissions = new ArrayList<String>();

        // From API 23 Android requires a location permission before it returns Wi-Fi scan results,
        // so older versions get an empty list.
        if (Build.VERSION.SDK_INT >= 23) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return permissions;
    }


    public ConnectivityImageView.TestImageState getTestImageState() {
        return testImageState;
    }

    public void setTestImageState(ConnectivityImageView.TestImageState testImageState) {
        this.testImageState = testImageState;
    }

    /**
     * Each observer is handed this test to redraw the details image, which reads the
     * testImageState set just before the call.
     */
    public void updateConnectivityPanelImage()
    {
        for (TestStateObserver observer : getObservers())
        {
            observer.updateDetailsImage(WiFiTest.this);
        }
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public  int getInstructionDialogMessage() {
        return R.string.wifi_test_instruction_dialog;
    }
}

/*
 * Checks the Bluetooth radio by turning it on, scanning for nearby devices and passing as soon as
 * one is seen. setup picks one of two scan paths: a Bluetooth LE callback for consumer or robot
 * builds on API 18 and up, or a classic-discovery broadcast receiver. getPreconditionState returns
 * a timer state that runs waitBluetoothOn until the adapter is on. getFirstRunState leads to
 * startDiscovery, which starts the chosen scan and hands over to showBluetoothDevices. That method
 * reschedules itself and publishes the foundDevices list that both scan paths fill. teardown stops
 * the scan, switches the adapter back off if it was off before setup, and unregisters the
 * receiver.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;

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

public class BluetoothTest extends Test {
    /**
     * Drives the connectivity picture: WAITING until at least one device has been found, COMPLETED
     * afterwards. Observers read it through getTestImageState when notifyObservers runs.
     */
    private ConnectivityImageView.TestImageState testImageState;

    /**
     * Only created on the classic-discovery path, so teardown uses a non-null value here to decide
     * whether there is a registration to undo.
     */
    private BroadcastReceiver receiver;
    /**
     * Only created on the LE path; startDiscovery, startScan and teardown pass it to the adapter
     * when useLeScan is true.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    private boolean useLeScan = false;

    /**
     * The adapter's enabled state captured before setup turns it on, so teardown disables the
     * radio only if the test itself switched it on.
     */
    private boolean wasEnabled;

    private BluetoothAdapter adapter;
    /**
     * Entries are "name:address" strings on the classic path and the device's string form on the
     * LE path. Entries are appended through the synchronized addFoundDevice and read as a copy
     * through getDeviceList, because the scan callbacks and the polling state methods both touch
     * the list.
     */
    private List<String> foundDevices;

    /**
     * Each map is one filter whose first entry is read as a key ("Name" or "OUI") and a value. The
     * filters start empty in init and are replaced by the IncludeDevices and ExcludeDevices
     * arguments.
     */
    private List<Map<String, String>> includeFilters;
    private List<Map<String, String>> excludeFilters;

    @Override
    public void init() {
        super.init();

        DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.bluetooth_test_label);
        setDescription(R.string.bluetooth_test_description);
        setReminderMessageRes(R.string.bluetooth_test_reminder_message);
        setIconImage(dd.getFileDrawable("images/test_icons/test_icon_bluetooth.png"));
        setThumbnail(dd.getFileDrawable("images/test_icons/test_icon_bluetooth.png"));
        setDetailsImage("images/test_panels/bluetooth_test.png");

        foundDevices = new ArrayList<String>();

        // Empty lists mean isDeviceAccepted accepts every device until arguments supply filters.
        includeFilters = Collections.emptyList();
        excludeFilters = Collections.emptyList();

        testImageState = ConnectivityImageView.TestImageState.WAITING;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return ConnectivityTestActivity.class;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#setup()
     */
    @Override
    public void setup() {
        super.setup();

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Captured before enableBluetooth runs, otherwise the test could not tell whether it
            // turned the radio on.
            wasEnabled = adapter.isEnabled();

            // The return value is not checked here. If the adapter is still turning off,
            // waitBluetoothOn asks again on each poll.
            enableBluetooth();
        } else {
            wasEnabled = false;
        }

        // Example: a consumer build on API 17 still uses classic discovery, because both the build
        // condition and the API level must hold.
        useLeScan = (BuildConfigUtils.isConsumer() || BuildConfigUtils.isInRobotMode()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

        if (useLeScan)
            setupLeScan();
        else
            setupDiscovery();

        // Cleared on every setup so a rerun does not pass on devices found by an earlier run.
        foundDevices.clear();

        setTestImageState(ConnectivityImageView.TestImageState.WAITING);

        notifyObservers();
    }

    private void setupDiscovery() {
        // 1. Create a BroadcastReceiver for ACTION_FOUND

        logger.log(Logger.Level.INFO, "Setting up regular Bluetooth scan");
        // Handles two actions on one receiver. A found device is kept only if it has both a name
        // and an address and passes the filters. The end of a discovery round restarts discovery,
        // but only while nothing has been found, so the scan keeps running until the first match.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // When discovery finds a device
                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = device.getName();
                    String deviceAddress = device.getAddress();
                    if ((deviceName != null) && (deviceAddress != null)) {
                        if (isDeviceAccepted(device)) {
                            StringBuilder sb = new StringBuilder(deviceName);
                            sb.append(":");
                            sb.append(deviceAddress);
                            String newDeviceInfoString = sb.toString();
                            // Discovery can report the same device several times in a round, so
                            // duplicates are skipped by their name:address string.
                            if (!foundDevices.contains(newDeviceInfoString))
                                addFoundDevice(newDeviceInfoString);
                        }
                    }
                }
                else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    // if we finished discovery and no devices were found,
                    // initiate full discovery again
                    if (foundDevices.isEmpty())
                        adapter.startDiscovery();
                }
            }
        };

        // 2. Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The same receiver is registered once per filter. A single unregisterReceiver call in
        // teardown removes both registrations.
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(receiver, filter); // unregistered in teardown
        ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(receiver, filter2); // unregistered in teardown
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setupLeScan() {
        logger.log(Logger.Level.INFO, "Setting up Bluetooth LE scan");

        // Unlike the classic path, LE results are not checked against the include or exclude
        // filters and need no name. The first sighting sets PASS right in the callback.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // any LE device seen means the test passes
                setSystemResult(TestResult.TestExecutionResult.PASS);
                if (!foundDevices.contains(device.toString()))
                    addFoundDevice(device.toString());
            }
        };
    }

    /**
     * Precedence example: with include [Name=Foo] and exclude [OUI=00:11:22], a device named "foo"
     * at 00:11:22:AA:BB:CC is rejected. The same device passes with an empty exclude list, and
     * with no include list only the exclude check applies.
     */
    private boolean isDeviceAccepted(BluetoothDevice device) {
        // if there's an include list, it takes priority
        if (!includeFilters.isEmpty()) {
            // device is included only if matches the include list and does
            // not match the exclude list
            return (matchesAnyFilter(includeFilters, device) && !matchesAnyFilter(excludeFilters, device));
        }

        // if there's no include list, then exclude list comes into play
        if (!excludeFilters.isEmpty())
            return !matchesAnyFilter(excludeFilters, device);

        // if no include or exclude filters, return true
        return true;
    }

    private boolean matchesAnyFilter(List<Map<String, String>> filterList, BluetoothDevice device) {
        // Takes the first three octets of a colon-separated address, for example "00:11:22" from
        // "00:11:22:AA:BB:CC", to compare against OUI filters.
        String ouiblk = device.getAddress().substring(0, 8);
        for (Map<String, String> filter : filterList) {
            // Only the first entry of each map is read, so a filter map is expected to hold
            // exactly one key/value pair.
            Map.Entry<String, String> entry = filter.entrySet().iterator().next();

            // Both name and OUI comparisons ignore case. A key other than "Name" or "OUI" never
            // matches.
            if ((entry.getKey().equals("Name")) && (device.getName().toLowerCase().equals(entry.getValue().toLowerCase())))
                return true;
            if ((entry.getKey().equals("OUI")) && (ouiblk.toLowerCase().equals(entry.getValue().toLowerCase())))
                return true;
        }
        return false;
    }

    private synchronized void addFoundDevice(String deviceInfoString) {
        foundDevices.add(deviceInfoString);
    }

    public synchronized List<String> getDeviceList() {
        // Returns a copy taken under the same lock as addFoundDevice, so callers can iterate while
        // scan callbacks keep adding.
        return new ArrayList<String>(foundDevices);
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#teardown()
     */
    @Override
    public void teardown() {
        if (adapter != null) {
            // Stops whichever scan setup chose. The receiver is unregistered separately below.
            if (useLeScan)
                adapter.stopLeScan(leScanCallback);
            else {
                adapter.cancelDiscovery();
            }

            if (!wasEnabled)
                adapter.disable();
        }

        // Make sure we unregister the BroadcastReceiver
        if (receiver != null) {
            ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(receiver);
            // Nulled so that a second teardown does not unregister a receiver that is no longer
            // registered.
            receiver = null;
        }
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getPreconditionState()
     */
    @Override
    public TestState getPreconditionState() {
        // Shows the bluetooth_test_wait_turn_on message and starts polling waitBluetoothOn, the
        // same timer state that method returns while it keeps waiting.
        notifyObservers();
        setResults(getContext().getString(R.string.bluetooth_test_wait_turn_on));
        return new TimerTestState(this, "WAIT_BLUETOOTH_ON", "waitBluetoothOn", 500);
    }

    /**
     * Returns true when the adapter is absent, already on, or has just been asked to turn on from
     * off. Returns false while it is turning on or off, or in an unknown state. A true result does
     * not mean the radio is on yet.
     */
    public boolean enableBluetooth() {
        if (adapter == null)
            return true;

        switch (adapter.getState()) {
            case BluetoothAdapter.STATE_OFF:
                // note: even though at this point 'enable' will return true,
                // there's no guaranty that the adapter will ever turn ON. The
                // caller must subsequently monitor the state of the adapter
                adapter.enable();
                return true;

            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_TURNING_ON:
                return false; // adapter busy, wait until it's done

            case BluetoothAdapter.STATE_ON:
                return true; // already ON, nothing to do

            default:
                return false; // just in case they add some other state
        }
    }

    /**
     * Returns null to stop waiting once the adapter is on. It also returns null when there is no
     * adapter, leaving startDiscovery to report that failure. Otherwise it schedules itself again
     * with the same 500 delay used by getPreconditionState.
     */
    public TestState waitBluetoothOn() {
        notifyObservers();
        if (adapter == null || isBluetoothOn())
            return null;

        // request enable again in case the adapter was still turning off at setup
        enableBluetooth();

        // wait some more
        return new TimerTestState(this, "WAIT_BLUETOOTH_ON", "waitBluetoothOn", 500);
    }

    /**
     * Only STATE_ON counts as on. A missing adapter reads as off.
     */
    public boolean isBluetoothOn() {
        if (adapter == null)
            return false;

        switch (adapter.getState()) {
            case BluetoothAdapter.STATE_ON:
                return true; // it's finally ON, good to go

            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_OFF:
            default:
                return false;
        }
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getFirstRunState()
     */
    @Override
    public TestState getFirstRunState() {
        // Names startDiscovery as the method to run first.
        return new TestState(this, "START_BLUE_TOOTH_DISCOVERY", "startDiscovery");
    }

    /**
     * Start Bluetooth discovery. The function assumes the Bluetooth is enabled and does not
     * attempt to enable it.
     *
     * @return test state depending on whether discovery has started or not failed.
     */
    public TestState startDiscovery() {
        // Start scanning for Bluetooth devices

        if (adapter == null) // detect the failure
        {
            // Each failure below follows the same pattern: a reason plus the fail marker in the
            // results, FAIL as the system result, and null to end the state chain.
            setResults(getContext().getString(R.string.bluetooth_test_no_adapter) + " - " + getContext().getString(R.string.fail_html));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            setResults(getContext().getString(R.string.bluetooth_test_state_off) + " - " + getContext().getString(R.string.fail_html));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        // startLeScan and startDiscovery report only whether the scan was started. Found devices
        // arrive later through leScanCallback or the receiver.
        boolean result = useLeScan ? adapter.startLeScan(leScanCallback) :
                adapter.startDiscovery();
        if (!result) {
            setResults(getContext().getString(R.string.bluetooth_test_no_discovery) + " - " + getContext().getString(R.string.fail_html));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        // Hands over to the polling state that reports what the scan has found.
        return new TestState(this, "SHOW_BLUETOOTH_DEVICES", "showBluetoothDevices");
    }

    /**
     * Restarts whichever scan mode setup chose, without the adapter and state checks in
     * startDiscovery. The adapter must be non-null and the matching callback or receiver must
     * already exist.
     */
    boolean startScan() {
        boolean result;
        if (useLeScan) {
            result = adapter.startLeScan(leScanCallback);
        } else {
            result = adapter.startDiscovery();
        }
        return result;
    }

    public TestState showBluetoothDevices() {
        // Consumer builds show only the header and no device list. Other builds append each found
        // device followed by a line break.
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.bluetooth_test_results));
        if (!BuildConfigUtils.isConsumer()) {
            for (String deviceInfo : getDeviceList()) {
                sb.append(deviceInfo);
                sb.append("<br>");
            }
        }

        // PASS is set on any poll that sees at least one found device. On the LE path the callback
        // may already have set it.
        if (!foundDevices.isEmpty()) {
            setTestImageState(ConnectivityImageView.TestImageState.COMPLETED);
            if (!BuildConfigUtils.isConsumer()) {
                sb.append(getContext().getString(R.string.pass_html));
            }
            setSystemResult(TestResult.TestExecutionResult.PASS);
        } else {
            setTestImageState(ConnectivityImageView.TestImageState.WAITING);
        }
        setResults(sb.toString());
        notifyObservers();

        // Always reschedules itself with a 1000 delay, so the results keep updating as more
        // devices arrive.
        return new TimerTestState(this, "SHOW_BLUETOOTH_DEVICES", "showBluetoothDevices", 1000);
    }

    public boolean doesUseLeScan() {
        return useLeScan;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.BLUETOOTH;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.bluetooth_test_instruction_dialog;
    }

    @Override
    public boolean setArgument(Argument arg) {
        // argument which defines devices to look for
        if (arg.getName().equals("IncludeDevices")) {
            // Unchecked cast: the argument value is assumed to be a list of single-entry maps, the
            // shape that matchesAnyFilter reads.
            includeFilters = (List<Map<String, String>>) Argument.getArgumentValue(arg);
            return true;
        }

        // argument which defines devices to exclude
        if (arg.getName().equals("ExcludeDevices")) {
            excludeFilters = (List<Map<String, String>>) Argument.getArgumentValue(arg);
            return true;
        }

        // Any other argument name is left to the base class.
        return super.setArgument(arg);
    }

    @Override
    public List<String> getPermissions() {
        List<String> pl = new ArrayList<String>();
        // Classic discovery and LE scan results need location permission on newer Android versions
        // as well as the BLUETOOTH permission.
        pl.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        pl.add(Manifest.permission.BLUETOOTH);
        return pl;
    }

    public void setTestImageState(ConnectivityImageView.TestImageState state) {
        testImageState = state;
    }

    public ConnectivityImageView.TestImageState getTestImageState() {
        return testImageState;
    }

    /**
     * Called after setup and on every wait and result poll so observers can redraw the details
     * image from testImageState.
     */
    private void notifyObservers() {
        for (TestStateObserver observer : getObservers()) {
            observer.updateDetailsImage(this);
        }
    }
}

/*
 * Checks that the device charges by running a chain of polling states. ensurePluggedIn waits until
 * an AC or USB source is reported, then ensureCharging waits until the battery reports charging or
 * full, then refreshValue keeps re-reading the level every 100 ms. The stored preference
 * INITIAL_BATTERY_LEVEL links separate runs. On the first run there is no stored value, so the
 * test passes and saves the current percentage. Later runs fail if the current percentage is below
 * the saved one.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

/**
 * Test of pluggin charging and charging circuit.
 */
public class BatteryChargingCircuitTest extends Test {

    /**
     * Taken from the device descriptor manager in init and used only to load icon drawables.
     */
    private DeviceDescriptor descriptor;
    /**
     * Preferences key that outlives the test. If it is absent, setup reads -1 and treats the run
     * as the first.
     */
    public static final String INITIAL_BATTERY_LEVEL = "initialBatteryLevel";
    private Integer initialLevel;
    private boolean firstRun;

    @Override
    public void init() {
        super.init();
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.battery_charging_circuit_test_label);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_battery_charging.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_battery_charging.png"));
        firstRun = false;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();
        // getInt returns the -1 default when no level has been stored yet; the Integer is unboxed
        // for the comparison below.
        initialLevel = PreferencesManager.getInt(INITIAL_BATTERY_LEVEL, -1); //If this is the first run, there will be no value here
        if (initialLevel == -1) {
            setDescription(R.string.battery_charging_circuit_test_description_first);
            // This flag decides which branch refreshValue takes: store a baseline, or compare
            // against it.
            firstRun = true;
        } else {
            setDescription(R.string.battery_charging_circuit_test_description_others);
        }
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "ENSURE_PLUGGED_IN", "ensurePluggedIn");
    }

    public TestState ensurePluggedIn() {
        StringBuilder report = new StringBuilder();

        IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the current sticky
        // battery intent; it does not subscribe to updates.
        Intent batteryStatus = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, f);
        report.append(batteryLevelText(batteryStatus));
        report.append(getContext().getString(R.string.battery_charging_circuit_test_plug_phone));
        setResults(report.toString());

        // A missing extra gives -1. That value, and any plug type other than AC or USB, counts as
        // unplugged.
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;

        if (usbCharge || acCharge) {
            report.append(" - ").append(getContext().getString(R.string.pass_html));
            setResults(report.toString());
            setDetailsImage("images/test_panels/battery_test.png");
            return new TestState(this, "ENSURE_CHARGING", "ensureCharging");
        } else {
            setDetailsImage("images/test_panels/usb_test_insert.png");
            // Polls again after 100 ms until a cable is detected.
            return new TimerTestState(this, "ENSURE_PLUGGED_IN", "ensurePluggedIn", 100);
        }
    }

    public TestState ensureCharging() {
        IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, f);
        setResults(batteryLevelText(batteryStatus) + getContext().getString(R.string.battery_charging_circuit_test_wait_charge)); //Verifies that the phone is actually charging

        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;

        // If the cable is pulled while waiting, control returns to ensurePluggedIn at once rather
        // than waiting here.
        if (!acCharge && !usbCharge) { //Back out if the cable has been removed.
            return new TestState(this, "ENSURE_PLUGGED_IN", "ensurePluggedIn");
        }

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;

        // Full is accepted because a fully charged battery on a charger reports full instead of
        // charging.
        if (isCharging || isFull) {  //Charging or full, go on to reading the level.
            return new TestState(this, "REFRESH_VALUE", "refreshValue");
        } else { //Keep waiting until the phone starts charging.
            return new TimerTestState(this, "ENSURE_CHARGING", "ensureCharging", 100);
        }
    }

    public TestState refreshValue() {
        StringBuilder report = new StringBuilder();

        IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, f);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // Integer percentage; for example level 57 on scale 100 gives 57, and level 3 on scale 4
        // gives 75.
        int percent = level * 100 / scale;
        report.append(batteryLevelText(batteryStatus));

        if (firstRun){
            report.append(getContext().getString(R.string.battery_charging_circuit_test_plug_phone));
            report.append(" - ").append(getContext().getString(R.string.pass_html));
            setSystemResult(TestResult.TestExecutionResult.PASS);
            // The current percentage is re-saved on every 100 ms tick, so the stored baseline is
            // the last reading taken before the test ends.
            PreferencesManager.putInt(INITIAL_BATTERY_LEVEL, percent);
        } else {
            // Re-reads the baseline saved by an earlier run.
            initialLevel = PreferencesManager.getInt(INITIAL_BATTERY_LEVEL, -1);
            report.append(getContext().getString(R.string.battery_charging_circuit_test_initial_level) + " " + initialLevel + "%");

            // Once FAIL is set it is kept for the rest of the run, while a PASS can still turn
            // into FAIL on a later tick.
            if (getSystemResult() != TestResult.TestExecutionResult.FAIL) {
                // For example, a stored 60 with a current 58 fails, while a current 60 or 63
                // passes.
                if (percent < initialLevel) { //If the level has actually dropped since the last test, fail
                    setSystemResult(TestResult.TestExecutionResult.FAIL);
                } else {
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                }
            }

            if (getSystemResult() == TestResult.TestExecutionResult.FAIL) {
                report.append(" - ").append(getContext().getString(R.string.fail_html));
            } else if (getSystemResult() == TestResult.TestExecutionResult.PASS) {
                report.append(" - ").append(getContext().getString(R.string.pass_html));
            }
        }

        setResults(report.toString());

        // Loops without end on this state, refreshing the displayed level and the result until the
        // run is stopped.
        return new TimerTestState(this, "REFRESH_VALUE", "refreshValue", 100);
    }

    /**
     * Builds an HTML line with the current percentage, using the same integer arithmetic as
     * refreshValue and ending in a line break.
     */
    private String batteryLevelText(Intent batteryIntent) {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int percent = level * 100 / scale;

        return getContext().getString(R.string.battery_charging_circuit_test_current_level) + " " + percent + "%" + "<br>"; //Shows the current battery level
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.BATTERY;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public boolean isSuspendable() {
        return true;
    }

    /**
     * Nothing is cleared, so the saved baseline stays in preferences for the next run to compare
     * against.
     */
    @Override
    public void teardown() { }
}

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
import com.raltevex.prodiagnosticscore.utils.ExternalStorage;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

/**
 * This test verifies some property of the detected External SD card.
 * Conditions to Pass:
 * 1. External SD card detected as mounted (read-write or read-only)
 * 2. Any other status of the external SD card (REMOVED or any error indicator) fails the test
 */
public class SdCardTest extends Test {
    private DeviceDescriptor deviceDescriptor;
    private ExternalStorage externalStorage = null;
    /**
     * Set only in waitUnknownStateToChange just before entering waitForPreviousStateToChange,
     * which compares against it.
     */
    private String previousState;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.sd_card_test_label);
        setDescription(R.string.sd_card_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sd_card.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sd_card.png"));
        setDetailsImage("images/test_panels/sd_card_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {

        return BasicTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();

        externalStorage = ProDiagnosticsCore.getInstance().getExternalStorage();
    }

    @Override
    public TestState getFirstRunState() {
        // When the descriptor requires it, SD card polling waits until USB and AC power are
        // unplugged.
        if(this.deviceDescriptor.doesSdCardRequiresUsbUnplug()) {
            TestState waitUsbUnplug = new TestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug");

            return waitUsbUnplug;
        }
        TestState refreshInfoState = new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
        return refreshInfoState;
    }

    public TestState waitUsbUnplug() {
        // Polls every 250 ms while AC or USB power is reported.
        if(isPluggedIn()) {
            setResults(getContext().getString(R.string.usb_unplug_test_waiting_for_unplug));

            return new TimerTestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug", 250);
        } else {
            TestState refreshSdCardInfoState = new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
            return refreshSdCardInfoState;
        }
    }

    /**
     * Display current information about the external SD card state
     * Performs a refresh every 500 milliseconds
     *
     * @return the next test state
     */
    public TestState refreshSdCardInfo() {
        StringBuilder resultsBuilder = new StringBuilder();
        String sdCardState = externalStorage.getSdCardState();

        // Only the mounted states pass. For read-only, a note comes before the total size in GB.
        if(sdCardState.equals("mounted") ||
           sdCardState.equals("mounted_ro")) {

            setSystemResult(TestResult.TestExecutionResult.PASS);
            if(sdCardState.equals("mounted_ro")) {
                resultsBuilder.append(getContext().getString(R.string.sd_card_test_read_only));
                resultsBuilder.append("<br>");
            }
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_total_space));
            resultsBuilder.append(" ");
            resultsBuilder.append(externalStorage.getSdCardSizeGb());
            resultsBuilder.append(" GB");

            resultsBuilder.append(" - ");
            resultsBuilder.append(getContext().getString(R.string.pass_html));
        } else if(sdCardState.equals("removed")) {

            // A missing card fails but keeps polling every 500 ms, so inserting a card later turns
            // the result into PASS.
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_removed));
        } else if(sdCardState.equals("nofs")) {

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_no_file_system));
        } else if(sdCardState.equals("bad_removal")) {

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_bad_removal));
        } else if(sdCardState.equals("checking")) {

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_disk_check));
        } else if(sdCardState.equals("shared")) {

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_shared));
        } else if(sdCardState.equals("unmountable")) {

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_unmountable));
        } else if(sdCardState.equals("unmounted")) {

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            resultsBuilder.append(getContext().getString(R.string.sd_card_test_unmounted));
        } else {

            // Any state not listed above, including unknown, leaves the result and message
            // untouched and switches to the unknown-state wait.
            TestState waitUnknownStateChangeState =
                    new TimerTestState(this, "WAIT_FOR_UNKNOWN_TO_CHANGE",
                                       "waitUnknownStateToChange",
                                       250);
            return waitUnknownStateChangeState;
        }
        setResults(resultsBuilder.toString());

        // Known states repeat the refresh every 500 ms indefinitely, so the result reflects the
        // last poll.
        return new TimerTestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo",
                                  500);
    }

    /**
     * Does nothing if the sd card remains in an 'Unknown' state: displays instructions accordingly
     *
     * Transitions test to a TestState that refreshes the state if the state updates away from 'Unknown'

     *
     * "Unknown" state is when the native status of the SD card cannot be obtained.
     * This is not documented by the Android SDK. In this case, we will ask the user to
     * initiate a change in the SD card state and complete the test
     *
     * @return the next test state
     */
    public TestState waitUnknownStateToChange() {
        String sdCardState = externalStorage.getSdCardState();

        // Stays here, polling every 250 ms, for as long as the state reads unknown.
        if(sdCardState.equals("unknown")) {
            setResults(getContext().getString(R.string.sd_card_test_unknown_state));

            return new TimerTestState(this, "WAIT_FOR_UNKNOWN_TO_CHANGE", "waitUnknownStateToChange",
                                      250);
        } else {
            // States that the refresh treats as a card being present go straight to a refresh.
            if(sdCardState.equals("mounted_ro") ||
                    sdCardState.equals("mounted") ||
                    sdCardState.equals("nofs") ||
                    sdCardState.equals("unmountable") ||
                    sdCardState.equals("unmounted")) {
                return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
            } else {
                // removed, bad_removal, checking, shared or any other state becomes the baseline.
                // The refresh runs only once the state moves away from it.
                previousState = sdCardState;
                return new TimerTestState(this, "WAIT_FOR_PREVIOUS_STATE_TO_CHANGE",
                                          "waitForPreviousStateToChange",
                                          250);
            }
        }
    }

    /**
     * Waits for the state to differ from the previously recorded state, then refreshes the SD card info
     *
     * @return the next test state
     */
    public TestState waitForPreviousStateToChange() {
        String sdCardState = externalStorage.getSdCardState();
        // Compares with the baseline recorded when leaving the unknown wait.
        if(sdCardState.equals(previousState)) {
            /// Wait for the user to insert the SD card so the state changes ///
            setResults(getContext().getString(R.string.sd_card_insert_test_waiting_for_insert));
            // Re-enters this method every 250 ms under the WAIT_FOR_UNKNOWN_TO_CHANGE name.
            TestState waitUnknownStateChangeState = new TimerTestState(this,
                                                                       "WAIT_FOR_UNKNOWN_TO_CHANGE",
                                                                       "waitForPreviousStateToChange",
                                                                       250);
            return waitUnknownStateChangeState;
        }
        /// Refresh immediately to allow state change to be detected ///
        return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
    }

    /**
     * The category this test falls under
     */
    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.SD_CARD;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public boolean doesRunInBackground() {
        // Runs in the foreground, unlike SdCardRemoveTest.
        return false;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public void teardown() {}

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    /**
     * Returns whether a device is currently plugged into a power source (electrical outlet
     * or computer USB)
     * Returns false if the battery is discharging
     */
    private boolean isPluggedIn() {
        // registerReceiver with a null receiver returns the current sticky battery broadcast;
        // nothing is registered.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, ifilter);
        /// Are we charging / charged? ///
        int pluggedStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED reads -1 when absent. Only AC and USB count as plugged in, so wireless
        // power reads as unplugged.
        boolean batteryIsCharging = pluggedStatus ==  BatteryManager.BATTERY_PLUGGED_AC ||
                                    pluggedStatus == BatteryManager.BATTERY_PLUGGED_USB;

        return batteryIsCharging;
    }

}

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
 * This test asks the user to remove the external SD card.
 * Conditions to Pass:
 * 1. The SD card is reported as removed (removed, bad removal or unknown state)
 * 2. If the device requires USB to be unplugged, the test first waits for the
 *      USB cable to be unplugged before checking the SD card state
 */
public class SdCardRemoveTest extends Test {
    private DeviceDescriptor deviceDescriptor;
    private ExternalStorage externalStorage = null;
    /**
     * Set by findSdCardStateAndDispatch and read only by waitForPreviousStateToChange, which is
     * reached only after it has been set.
     */
    private String previousState;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.sd_card_remove_test_label);
        setDescription(R.string.sd_card_remove_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sd_card_remove.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sd_card_remove.png"));
        setDetailsImage("images/test_panels/sd_card_remove_test.png");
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
        // The device has a configured SD card mount point: check it directly and end the test //
        if(!deviceDescriptor.getSdCardMountPoint().isEmpty()) {
            // PASS is set and the test ends when the configured mount point is not mounted.
            // A mounted card sets FAIL and the mount point is polled again in 250 ms.
            if(!externalStorage.checkIfSdCardMounted(deviceDescriptor.getSdCardMountPoint())) {
                setSystemResult(TestResult.TestExecutionResult.PASS);
                setResults(getContext().getString(R.string.sd_card_test_removed) + " - " + getContext().getString(R.string.pass_html));
                return null;
            }
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(getContext().getString(R.string.sd_card_test_inserted) + " - " + getContext().getString(R.string.fail_html));
            return new TimerTestState(this, "CHECK_SD_CARD_MOUNT_POINT", "getFirstRunState", 250);
        }
        // When the descriptor requires it, SD card polling starts only after USB and AC power are
        // unplugged.
        if(this.deviceDescriptor.doesSdCardRequiresUsbUnplug()) {
            TestState waitUsbUnplug = new TestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug");

            return waitUsbUnplug;
        }
        TestState findSdCardStateAndDispatch = new TestState(this, "FIND_SD_CARD_STATE", "findSdCardStateAndDispatch");

        return findSdCardStateAndDispatch;
    }

    public TestState waitUsbUnplug() {
        // Polls every 250 ms while AC or USB power is reported.
        if(isPluggedIn()) {
            StringBuilder resultsBuilder = new StringBuilder();

            resultsBuilder.append("<br>");
            resultsBuilder.append(getContext().getString(R.string.usb_unplug_test_waiting_for_unplug));
            setResults(resultsBuilder.toString());
            return new TimerTestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug", 250);
        } else {
            // After unplugging, this skips the baseline wait and goes straight to the repeating
            // refresh.
            return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
        }
    }

    public TestState findSdCardStateAndDispatch() {
        String sdCardState = externalStorage.getSdCardState();

        // The card is already out, so no change needs to be watched for. The state is evaluated
        // and passes right away.
        if(sdCardState.equals("removed") ||
           sdCardState.equals("bad_removal") ||
           sdCardState.equals("unknown")) {

            return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
        } else {
            // Any other state, such as mounted, is remembered so that its removal can be detected
            // as a change from it.
            previousState = sdCardState;
            return new TimerTestState(this, "WAIT_FOR_PREVIOUS_STATE_TO_CHANGE", "waitForPreviousStateToChange", 250);
        }
    }

    /**
     * Waits until the SD card state differs from the previously recorded state
     *
     * @return the next test state
     */
    public TestState waitForPreviousStateToChange() {
        String sdCardState = externalStorage.getSdCardState();
        final int REFRESH_TIME_PREVIOUS_UNKNOWN = 100;
        final int REFRESH_TIME_BAD_STATE = 250;

        /**
         * The following states require monitoring changes to previous state
         * CHECKING (wait until state changes to read new available state)
         * UNMOUNTED
         * UNMOUNTABLE
         */
        if((previousState.equals("checking") ||
            previousState.equals("unmounted") ||
            previousState.equals("unmountable")) &&
           !sdCardState.equals("removed") &&
           !sdCardState.equals("bad_removal") &&
           !sdCardState.equals("unknown")) {
            /*
             * the checking state can occur when a device first boots up and checks
             * for the externals SD card attached to it. Wait until the state gets out
             * of the checking state and then show the new state on the sd card
             */
            previousState = sdCardState;
            // Each 100 ms tick replaces the recorded state with the fresh read. This branch
            // repeats while the card stays checking, unmounted or unmountable. The first other
            // state becomes the baseline for the equality check below.
            return new TimerTestState(this, "WAIT_FOR_PREVIOUS_STATE_TO_CHANGE",
                                      "waitForPreviousStateToChange", REFRESH_TIME_PREVIOUS_UNKNOWN);
        } else if(sdCardState.equals(previousState)) {
            // The state is unchanged from the baseline, so the card has not been removed yet.
            // Instructions are shown and the state is polled again in 250 ms.
            StringBuilder resultsBuilder = new StringBuilder();

            // Devices flagged by the descriptor get an extra instruction to take out the battery
            // first.
            if(deviceDescriptor.removeBatteryForSdcard()) {
                resultsBuilder.append(getContext().getString(R.string.sd_card_remove_test_remove_battery));
                resultsBuilder.append("<br>");
            }
            resultsBuilder.append(getContext().getString(R.string.sd_card_remove_test_waiting_for_removal));

            setResults(resultsBuilder.toString());
            return new TimerTestState(this, "WAIT_FOR_UNKNOWN_TO_CHANGE", "waitForPreviousStateToChange",
                                      REFRESH_TIME_BAD_STATE);
        } else {
            // Any change from the baseline triggers one evaluation, which then keeps rescheduling
            // itself.
            return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
        }
    }

    /**
     * Refreshes the state of the SD card.
     * Marks the test as passed if it has been removed, failed otherwise
     * @return a timer state that refreshes the SD card info again
     */
    public TestState refreshSdCardInfo() {
        String sdCardState = externalStorage.getSdCardState();
        StringBuilder resultsBuilder = new StringBuilder();

        // removed, bad_removal and unknown all count as a removed card and PASS with the same
        // message.
        if(sdCardState.equals("removed") ||
           sdCardState.equals("bad_removal") ||
           sdCardState.equals("unknown")) {

            if(sdCardState.equals("removed")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_removed));
            } else if(sdCardState.equals("unknown")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_removed));
            } else if(sdCardState.equals("bad_removal")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_removed));
                // NOTE: "Bad Removal" indicates the SD card was removed before unmounting. //
                // Still finishes with a "PASS" status //
            }
            resultsBuilder.append(" - ");
            resultsBuilder.append(getContext().getString(R.string.pass_html));

            setSystemResult(TestResult.TestExecutionResult.PASS);
            setResults(resultsBuilder.toString());
        } else if(sdCardState.equals("mounted") ||
                  sdCardState.equals("mounted_ro") ||
                  sdCardState.equals("nofs") ||
                  sdCardState.equals("unmounted") ||
                  sdCardState.equals("unmountable")) {

            // Every state meaning a card is still present fails with the inserted message.
            if(sdCardState.equals("mounted") ||
                    sdCardState.equals("mounted_ro")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_inserted));
            } else if(sdCardState.equals("nofs")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_inserted));
            } else if(sdCardState.equals("unmounted")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_inserted));
            } else if(sdCardState.equals("unmountable")) {

                resultsBuilder.append(getContext().getString(R.string.sd_card_test_inserted));
            }
            resultsBuilder.append(" - ");
            resultsBuilder.append(getContext().getString(R.string.fail_html));

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(resultsBuilder.toString());
        } else {
            // checking, shared and any unlisted state also FAIL, each with its own message.
            if(sdCardState.equals("checking")) {
                resultsBuilder.append(getContext().getString(R.string.sd_card_test_disk_check));
            } else if(sdCardState.equals("shared")) {
                resultsBuilder.append(getContext().getString(R.string.sd_card_test_shared));
            } else {
                resultsBuilder.append(getContext().getString(R.string.sd_card_test_unknown_state_error));
            }
            resultsBuilder.append(" - ");
            resultsBuilder.append(getContext().getString(R.string.fail_html));

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(resultsBuilder.toString());
        }

        // Reschedules itself every 250 ms with no end state. The result is overwritten on each
        // poll, so the last observed state decides it, and reinserting the card turns a PASS back
        // into FAIL.
        return new TimerTestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo",
                                  250);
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
        // Reported as a background test. SdCardTest returns false here.
        return true;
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
        // registerReceiver with a null receiver returns the sticky battery broadcast without
        // registering anything, so nothing needs unregistering.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, ifilter);
        /// Are we charging / charged? ///
        int pluggedStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // A missing EXTRA_PLUGGED yields -1 and counts as unplugged. Wireless power is neither AC
        // nor USB, so it also counts as unplugged here.
        boolean batteryIsCharging = pluggedStatus ==  BatteryManager.BATTERY_PLUGGED_AC ||
                                    pluggedStatus == BatteryManager.BATTERY_PLUGGED_USB;

        return batteryIsCharging;
    }

}

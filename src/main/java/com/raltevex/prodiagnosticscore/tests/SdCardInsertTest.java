/*
 * Polls the SD card state through ExternalStorage and passes once a card is reported present.
 * getFirstRunState starts findSdCardStateAndDispatch on a 250 timer. That method keeps polling
 * while the state is unknown and jumps straight to refreshSdCardInfo if a present state is already
 * reported; otherwise it records the state and waits in waitForPreviousStateToChange until the
 * state differs. refreshSdCardInfo maps the state to PASS or FAIL with a message and reschedules
 * itself every 250, so the result keeps following the card. externalStorage is obtained in setup,
 * so setup must run before any state method.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Environment;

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

public class SdCardInsertTest extends Test {

    private DeviceDescriptor deviceDescriptor;
    /**
     * State seen when no card was present; waitForPreviousStateToChange compares each new reading
     * against it.
     */
    private String previousSdCardState;

    /**
     * Null until setup runs.
     */
    private ExternalStorage externalStorage = null;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.sd_card_insert_test_label);
        setDescription(R.string.sd_card_insert_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sd_card_insert.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_sd_card_insert.png"));

        setDetailsImage("images/test_panels/sd_card_insert_test.png");
    }

    @Override
    public boolean isSubjective() {
        // The result comes from setSystemResult calls in the state methods, not from an operator's
        // judgement.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();

        externalStorage = ProDiagnosticsCore.getInstance().getExternalStorage();
    }

    /**
     * Nothing to release: setup only fetches the storage helper and registers no listener.
     */
    @Override
    public void teardown() {
    }

    @Override
    public TestState getPreconditionState() {

        return null;
    }

    @Override
    public TestState getFirstRunState() {
        return new TimerTestState(this, "FIND_SD_CARD_STATE", "findSdCardStateAndDispatch", 250);
    }

    @Override
    public boolean isImageAutoRotate() { return false; }

    /**
     * Find the current state of the SD Card and dispatch as per test logic
     */
    public TestState findSdCardStateAndDispatch() {
        // A null state would throw here, because equals is called on it.
        String state = externalStorage.getSdCardState();

        // While the state is unknown, it keeps polling this same method instead of recording the
        // value as a previous state.
        if (state.equals(Environment.MEDIA_UNKNOWN)) {
            setResults(getContext().getString(R.string.sd_card_test_unknown_state));
            return new TimerTestState(this, "WAIT_FOR_UNKNOWN_TO_CHANGE", "findSdCardStateAndDispatch", 250);
        } else if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                state.equals(Environment.MEDIA_NOFS) || state.equals(Environment.MEDIA_UNMOUNTED) ||
                state.equals(Environment.MEDIA_UNMOUNTABLE)) {
            // These five states count as a card being present, mounted or not; refreshSdCardInfo
            // treats the same set as PASS.
            return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
        } else {
            // Other states, such as MEDIA_REMOVED, are stored so the next reading can show a
            // change.
            previousSdCardState = state;
            return new TimerTestState(this, "WAIT_FOR_PREVIOUS_STATE_TO_CHANGE", "waitForPreviousStateToChange", 250);
        }
    }

    public TestState waitForPreviousStateToChange() {
        String state = externalStorage.getSdCardState();

        // Example: stored MEDIA_REMOVED and still MEDIA_REMOVED keeps prompting; any other value,
        // even MEDIA_CHECKING, which refreshSdCardInfo marks FAIL, moves on.
        if (state.equals(previousSdCardState)) {
            StringBuilder sb = new StringBuilder();
            // Devices whose descriptor sets this flag get an extra remove-battery line before the
            // insert prompt, separated by an HTML line break.
            if (deviceDescriptor.removeBatteryForSdcard()) {
                sb.append(getContext().getString(R.string.sd_card_insert_test_remove_battery));
                sb.append("<br>");
            }

            sb.append(getContext().getString(R.string.sd_card_insert_test_waiting_for_insert));

            setResults(sb.toString());
            // Polls this method again every 250 until the state changes.
            return new TimerTestState(this, "WAIT_FOR_UNKNOWN_TO_CHANGE", "waitForPreviousStateToChange", 250);
        } else {
            return new TestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo");
        }
    }

    /**
     * Refresh the info for the SD Card (either triggered by tracking SD Card Insertion or monitoring
     * after test is complete)
     */
    public TestState refreshSdCardInfo() {
        String state = externalStorage.getSdCardState();
        StringBuilder sb = new StringBuilder();

        // PASS for mounted, read-only, no filesystem, unmounted or unmountable; each means a card
        // is present.
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                state.equals(Environment.MEDIA_NOFS) || state.equals(Environment.MEDIA_UNMOUNTED) ||
                state.equals(Environment.MEDIA_UNMOUNTABLE)) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            sb.append(getContext().getString(R.string.sd_card_test_inserted));
            sb.append(" - ").append(getContext().getString(R.string.pass_html));

            setResults(sb.toString());
        } else if (state.equals(Environment.MEDIA_REMOVED) || state.equals(Environment.MEDIA_BAD_REMOVAL)) {
            sb.append(getContext().getString(R.string.sd_card_test_removed));
            sb.append(" - ").append(getContext().getString(R.string.fail_html));

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(sb.toString());
        } else if (state.equals(Environment.MEDIA_CHECKING)) {
            sb.append(getContext().getString(R.string.sd_card_test_disk_check));
            sb.append(" - ").append(getContext().getString(R.string.fail_html));

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(sb.toString());
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            sb.append(getContext().getString(R.string.sd_card_test_shared));
            sb.append(" - ").append(getContext().getString(R.string.fail_html));

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(sb.toString());
        } else {
            sb.append(getContext().getString(R.string.sd_card_test_unknown_state_error));
            sb.append(" - ").append(getContext().getString(R.string.fail_html));

            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(sb.toString());
        }

        // Always reschedules itself, so a card pulled after PASS turns the result to FAIL on the
        // next poll.
        return new TimerTestState(this, "REFRESH_SD_CARD_INFO", "refreshSdCardInfo", 250);
    }

    /**
     * Shows the primary external storage directory and the SD card mount point and size in MB and
     * in GB, and returns null instead of a next state.
     */
    public TestState pathDebugTest() {

        StringBuilder sb = new StringBuilder();

        sb.append("Internal : ").append(Environment.getExternalStorageDirectory());
        sb.append("<br>");
        sb.append("SD : ").append(externalStorage.getSdCardMountPoint());
        sb.append("<br>");
        sb.append("SD Size : ").append(externalStorage.getSdCardSizeMb()).append(" MB");
        sb.append("<br>");
        sb.append("SD Size : ").append(externalStorage.getSdCardSizeGb()).append(" GB");
        setResults(sb.toString());

        return null;
    }

    @Override
    public boolean doesRunInBackground() { return true; }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.SD_CARD;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }
}

package com.raltevex.prodiagnosticscore.tests;

import android.app.usage.UsageStats;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.RootPermission;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;

import java.util.List;

/**
 * Tests the Quick Button by monitoring which app is in the foreground.
 */
public class QuickButtonTest extends ButtonTest {

    /**
     * Passed to onKeyPress when a press is inferred and returned by getKeyCode, so the two always
     * match.
     */
    public static final int KEYCODE_KEY_QUICK_BUTTON = 1090;

    /**
     * State changes to keep track of where in the Intent sequence we are. This is because we're looking at the foreground process.
     * When launching QuickButtonTest we expect to see our own context first at the top of the list, followed by a more recent view of Settings.
     */
    enum QuickButtonState {
        INITIAL,
        PRO_D_OPENED,
        SETTINGS_ENTERED_DIRECTLY
    };

    /**
     * Kept across polls. A detected press returns it to INITIAL, so further presses can be
     * detected.
     */
    private QuickButtonState state = QuickButtonState.INITIAL;

    private RecentAppsAccessor recentAppsAccessor;

    /**
     * Initialize this Test. This is executed once during initialization of ProDiagnostics.
     */
    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.quick_button_test_label);
        setDescription(R.string.quick_button_test_press_key);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
        setDetailsImage("images/test_panels/quick_button_test.png");

        recentAppsAccessor = new RecentAppsAccessor(getContext());
    }

    /**
     * Returns the type of this test.
     *
     * @return test type
     */
    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.QUICK_BUTTON;
    }

    /**
     * Returns the support level (not supported, experimental, enabled, supported) of this test for
     * the device.
     *
     * @return test support
     */
    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    /**
     * @return a test state which starts the Quick Button test by listening for the key press
     */
    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "UPDATE", "update");
    }

    /**
     * In this state we monitor activation of the process corresponding to the Quick Button. This allows us to track key press.
     */
    public TestState update() {

        // The base key-press handling runs on every poll, before the foreground check. Its
        // returned state is ignored.
        super.updateKeyPress();

        // Monitor recent apps to check for Quick Button press
        List<UsageStats> recentApps = null;
        // Below API 22 nothing is detected, and the state keeps polling every 250 ms.
        if (Build.VERSION.SDK_INT >= 22) {
            recentApps = recentAppsAccessor.getAppList();
            handleAppList(recentApps);
        } else { // Running on Android below 5.1 (API Level 22)
            logger.log(Logger.Level.ERROR,"Quick Button test run on Android device below API 22");
        }

        // On API 22 and above an empty or missing recent apps list means we lack permission.
        // Returning null here terminates the test.
        if (Build.VERSION.SDK_INT >= 22 && (recentApps == null || recentApps.isEmpty())) {
            return null;
        }

        return new TimerTestState(this, "UPDATE", "update", 250);
    }

    @RequiresApi(api = 22)
    private void handleAppList(List<UsageStats> recentApps) {

        // An empty list is treated the same as null: as missing Usage Access permission.
        if (recentApps != null && !recentApps.isEmpty()) {
            if (advanceState(recentApps)) {
                onKeyPress(KEYCODE_KEY_QUICK_BUTTON);
            }
        } else {
            // We couldn't read recent apps because of permissions issues
            logger.log(Logger.Level.ERROR, "We don't have Usage Stats permission. This should be given automatically if installed from DSE.");
            logger.log(Logger.Level.ERROR, "Alternatively Usage Stats permissions can be added manually in device settings.");
            // This only reports the problem. update() ends the test on the same empty list.
            showMissingPermission();
        }
    }

    /**
     * The Quick Button is detected by monitoring the sequence: (a) ProDiagnostics, (b) Settings, then the next update
     *
     * @param recentApps recently used apps, most recent first
     * @return Returns true if Quick Button press is detected
     */
    @RequiresApi(api = 22)
    private boolean advanceState(@NonNull List<UsageStats> recentApps) {

        String selfPackageName = getContext().getApplicationContext().getPackageName();
        // Index 0 is the most recently used app, because RecentAppsAccessor sorts newest first.
        // The caller guarantees the list is non-empty.
        String topPackage = recentApps.get(0).getPackageName();

        // Example at 250 ms polls: own app on top gives PRO_D_OPENED, then Settings on top gives
        // SETTINGS_ENTERED_DIRECTLY, then the next poll reports a press whatever is on top. The
        // Settings check comes before the reset so that Settings is not treated as losing the top.
        if (state == QuickButtonState.INITIAL && topPackage.equals(selfPackageName)) {
            // Opened Pro D
            state = QuickButtonState.PRO_D_OPENED;
        } else if (state == QuickButtonState.PRO_D_OPENED && topPackage.equals("com.android.settings")) {
            // Settings has been launched directly.
            state = QuickButtonState.SETTINGS_ENTERED_DIRECTLY;
        } else if (state == QuickButtonState.PRO_D_OPENED && !topPackage.equals(selfPackageName)) {
            // ProDiagnostics lost top position to another app. Reset.
            state = QuickButtonState.INITIAL;
        } else if (state == QuickButtonState.SETTINGS_ENTERED_DIRECTLY) {
            // Settings was seen; reset and report a key press.
            state = QuickButtonState.INITIAL;
            return true;
        }

        return false;
    }

    private void showMissingPermission() {
        setResults(getContext().getString(R.string.missing_required_root_permission) +
                getContext().getString(R.string.root_permission_usage_access));
    }

    /**
     * Quick Button test requires the Usage Access root permission
     *
     * @return list of root permissions required to run the Quick Button test
     */
    @Override
    public List<RootPermission> getRootPermissions() {
        // Adds Usage Access to the permissions ButtonTest requires.
        List<RootPermission> result = super.getRootPermissions();
        result.add(RootPermission.USAGE_ACCESS);
        return result;
    }

    /**
     * @return key code corresponding to the Quick Button
     */
    @Override
    protected int getKeyCode() {
        return KEYCODE_KEY_QUICK_BUTTON;
    }
}

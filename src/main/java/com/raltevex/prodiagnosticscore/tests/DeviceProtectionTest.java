/*
 * Checks whether the device is still bound to its owner. getFirstRunState reads a Google account
 * lookup and two system settings into fields, then hands off to the displayResult state.
 * displayResult turns those fields into an HTML list of pass/fail lines and sets the system
 * result. The three flags are the state the two steps share, so displayResult only has real values
 * once getFirstRunState has run. Any protection found makes the test fail, and a device with none
 * passes.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.provider.Settings;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test to ensure device is in-tact and in the right hands.
 *
 * Presents a message to the user indicating if the device is bound to a google account, as well as
 * other protection related settings (such as find my mobile for Samsung).
 *
 */

public class DeviceProtectionTest extends Test {

    // collected in getFirstRunState
    private boolean googleAccountFound = false;
    /**
     * Set when the "remote_control" system setting is nonzero. Like the next flag, it is read on
     * every device but only listed in the results on Samsung devices.
     */
    private boolean remoteControlEnabled = false;
    /**
     * Set when the "lock_my_mobile" system setting is nonzero.
     */
    private boolean reactivationLockEnabled = false;

    @Override
    public void init() {

        super.init();

        final DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.device_protection_test_label);
        setDescription(R.string.device_protection_test_description);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_device_protection.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_device_protection.png"));

        setDetailsImage("images/test_panels/device_protection_test.png");

    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestState getFirstRunState() {

        googleAccountFound = hasGoogleAccount();
        // The default of 0 makes a missing setting read as disabled, so a device without these
        // keys counts as unprotected on both checks.
        remoteControlEnabled = Settings.System.getInt(getContext().getContentResolver(), "remote_control", 0) != 0;
        reactivationLockEnabled = Settings.System.getInt(getContext().getContentResolver(), "lock_my_mobile", 0) != 0;

        // The third argument matches the displayResult method below, which reads the flags just
        // stored.
        return new TestState(this, "DISPLAY RESULT", "displayResult");
    }

    public TestState displayResult() {

        StringBuilder results = new StringBuilder();

        // google account
        if (googleAccountFound) {
            // A bound Google account counts as a failure, so the fail_html string follows the
            // message; with no account, pass_html follows instead.
            results.append("Device has a Google account.");
            results.append(" - ");
            results.append(getContext().getString(R.string.fail_html));
        } else {
            results.append("Device does not have a Google account.");
            results.append(" - ");
            results.append(getContext().getString(R.string.pass_html));
        }

        // Each result line ends with an HTML break because the results text is built as HTML.
        results.append("<br>");

        // find my mobile (Samsung only)
        final DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        // The match ignores case, so "Samsung" and "SAMSUNG" both match; other manufacturers get
        // only the Google account line.
        if (descriptor.getDeviceManufacturer().equalsIgnoreCase("samsung")) {

            if (remoteControlEnabled) {
                results.append(getContext().getString(R.string.find_my_mobile_test_remote_controls_enabled));
                results.append(" - ");
                results.append(getContext().getString(R.string.fail_html));
            } else {
                results.append(getContext().getString(R.string.find_my_mobile_test_remote_controls_disabled));
                results.append(" - ");
                results.append(getContext().getString(R.string.pass_html));
            }

            results.append("<br>");

            if (reactivationLockEnabled) {
                results.append(getContext().getString(R.string.find_my_mobile_test_reactivation_lock_enabled));
                results.append(" - ");
                results.append(getContext().getString(R.string.fail_html));
            } else {
                results.append(getContext().getString(R.string.find_my_mobile_test_reactivation_lock_disabled));
                results.append(" - ");
                results.append(getContext().getString(R.string.pass_html));
            }

        }

        setResults(results.toString());

        // pass only if no google account and no protection setting is enabled
        if (googleAccountFound || remoteControlEnabled || reactivationLockEnabled) {
            // The verdict uses all three flags whatever the manufacturer, so a non-Samsung device
            // with either setting nonzero fails even though those lines were not listed.
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        } else {
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }

        return null;
    }

    private boolean hasGoogleAccount() {

        AccountManager accountManager = AccountManager.get(getContext());
        // Only accounts of type "com.google" count. One or more makes the method return true, and
        // an empty array makes it return false.
        Account account[] = accountManager.getAccountsByType("com.google");

        if (account.length >= 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSubjective() {
        return false;
    }

    public void teardown() {

    }

    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.DEVICE_PROTECTION;
    }

    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    public List<String> getPermissions() {
        List<String> permissions = new ArrayList<String>();
        // Declared for the account lookup in hasGoogleAccount.
        permissions.add("android.permission.GET_ACCOUNTS");
        return permissions;
    }

}

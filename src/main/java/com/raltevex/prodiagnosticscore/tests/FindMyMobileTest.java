/*
 * Reads two device system settings when the test first runs, then one follow-up state reports each
 * as a pass or fail line and sets the overall result. getFirstRunState stores both flags in fields
 * and hands over to displayResult, which only reads them, so displayResult relies on
 * getFirstRunState having run first. The test passes only when both settings are off, and
 * displayResult returns no next state.
 */
package com.raltevex.prodiagnosticscore.tests;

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

public class FindMyMobileTest extends Test {

    /**
     * Set in getFirstRunState from the "remote_control" system setting; any nonzero value counts
     * as enabled.
     */
    private boolean remoteControlsEnabled;
    /**
     * Set in getFirstRunState from the "lock_my_mobile" system setting; any nonzero value counts
     * as enabled.
     */
    private boolean reactivationLockEnabled;

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.find_my_mobile_test_label);
        setDescription(R.string.find_my_mobile_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_find_my_mobile.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_find_my_mobile.png"));
        setDetailsImage("images/test_panels/find_my_mobile_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public TestState getFirstRunState() {
        // A setting that is absent reads as the default 0, so the device is then treated as having
        // the feature disabled, which is the passing case.
        remoteControlsEnabled = Settings.System.getInt( getContext().getContentResolver(), "remote_control", 0) != 0;
        reactivationLockEnabled = Settings.System.getInt( getContext().getContentResolver(), "lock_my_mobile", 0) != 0;

        // The state names displayResult as the next method to run; it reads the two flags captured
        // just above.
        return new TestState(this, "DISPLAY RESULT", "displayResult");
    }

    public TestState displayResult() {
        StringBuilder results = new StringBuilder();

        if (remoteControlsEnabled) {
            results.append(getContext().getString(R.string.find_my_mobile_test_remote_controls_enabled));
            results.append(" - ");
            results.append(getContext().getString(R.string.fail_html));
        }
        else {
            results.append(getContext().getString(R.string.find_my_mobile_test_remote_controls_disabled));
            results.append(" - ");
            results.append(getContext().getString(R.string.pass_html));
        }

        // Puts each setting's line on its own row, since the other pieces appended are HTML
        // strings.
        results.append("<br>");

        if (reactivationLockEnabled) {
            results.append(getContext().getString(R.string.find_my_mobile_test_reactivation_lock_enabled));
            results.append(" - ");
            results.append(getContext().getString(R.string.fail_html));
        }
        else {
            results.append(getContext().getString(R.string.find_my_mobile_test_reactivation_lock_disabled));
            results.append(" - ");
            results.append(getContext().getString(R.string.pass_html));
        }

        // Example: remote controls on and lock off gives FAIL; only both off gives PASS.
        if (!remoteControlsEnabled && !reactivationLockEnabled)
            setSystemResult(TestResult.TestExecutionResult.PASS);
        else
            setSystemResult(TestResult.TestExecutionResult.FAIL);

        setResults(results.toString());

        // No further state follows, because the result and text are already final.
        return null;
    }

    @Override
    public void teardown() {
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FIND_MY_MOBILE;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }
}

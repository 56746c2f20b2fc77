/*
 * Detects a USB OTG connection by polling how many USB devices are attached. init records a
 * baseline count. lookForConnection is entered from the first-run state and rescheduled every 250
 * ms through a timer state. It passes once the count rises above the baseline. The baseline drops
 * whenever devices are removed, so unplugging and replugging a device also passes. The test is
 * disabled below API level 21 and runs in the background.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.HashMap;

public class UsbOtgTest extends Test {

    /**
     * Lowest device count seen so far, starting from the count taken in init.
     */
    private int lastDeviceCount;

    @Override
    public void init() {
        super.init();

        setName(R.string.usb_otg_test_label);
        setDescription(R.string.usb_otg_test_instructions);

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_otg.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_otg.png"));
        setDetailsImage("images/test_panels/otg_test.png");
        // If the USB manager is missing this baseline is -1, so any later successful count of zero
        // or more exceeds it.
        lastDeviceCount = countConnectedDevices();
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        if (Build.VERSION.SDK_INT < 21)
            return Test.TestSupport.DISABLED;
        else
            return Test.TestSupport.ENABLED;
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "WAIT_FOR_OTG_CONNECTION", "lookForConnection");
    }

    public TestState lookForConnection() {
        StringBuilder results = new StringBuilder();
        int deviceCount = countConnectedDevices();

        String tag = "UsbOtgTest";
        Log.i(tag, "looking for connection");
        Log.i(tag, String.format("Got device list of length %d", deviceCount));

        // Lowering the baseline on removal matters: with a baseline of 1, the count dropping to 0
        // and then returning to 1 gives 1 > 0 and passes.
        if (deviceCount < lastDeviceCount)
            lastDeviceCount = deviceCount;

        if (deviceCount > lastDeviceCount) {
            results.append(getContext().getString(R.string.usb_otg_test_connected));
            setSystemResult(TestResult.TestExecutionResult.PASS);
        } else {
            results.append(getContext().getString(R.string.usb_otg_test_please_connect));
        }

        // The suffix is added only once the result is PASS; while waiting, the text is just the
        // connect prompt.
        if (getSystemResult() == TestResult.TestExecutionResult.PASS)
            results = appendResultSuffix(results);
        setResults(results.toString());
        // Returning null stops the polling. Otherwise a timer state calls lookForConnection again
        // after 250 ms.
        if (getSystemResult().equals(TestResult.TestExecutionResult.PASS))
            return null;
        else
            return new TimerTestState(this, "WAIT_FOR_OTG_CONNECTION", /* timeout handler */"lookForConnection", 250);

    }

    private StringBuilder appendResultSuffix(StringBuilder results) {
        results.append(" - ");

        if (getSystemResult() == TestResult.TestExecutionResult.PASS)
            results.append(getContext().getString(R.string.pass_html));
        else
            results.append(getContext().getString(R.string.fail_html));

        return results;
    }

    /**
     * Returns the number of devices the USB manager lists, or -1 when the service is unavailable.
     */
    public int countConnectedDevices() {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            Log.e("UsbOtgTest", "Can't get USB manager");
            return -1;
        }

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

        return deviceList.size();
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.OTG;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public void teardown() {
        // NO-OP
    }
}

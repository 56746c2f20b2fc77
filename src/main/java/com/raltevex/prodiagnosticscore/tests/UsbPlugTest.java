/*
 * Points the shared plug and unplug base at the plug goal through setUsbGoalIsPlug(true). It sets
 * its own label and description and reports itself enabled on every device.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;

/**
 * Detects when the USB cable is plugged into the device.
 */

public class UsbPlugTest extends UsbPlugUnplugTest {

    @Override
    public void init() {
        super.init();
        setName(R.string.usb_plug_test_usb_label);
        setDescription(R.string.usb_plug_test_usb_description);
        setUsbGoalIsPlug(true);
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

}

/*
 * Reuses the plug/unplug test to count cable removals instead of insertions, setting its own name,
 * description and goal flag after the parent's init.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;

public class UsbUnplugTest extends UsbPlugUnplugTest {
	@Override
	public void init() {
		super.init();

		setName(R.string.usb_unplug_test_label);
		setDescription(R.string.usb_unplug_test_description);
		setUsbGoalIsPlug(false);
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}
}

/*
 * Button test for a device-specific key: it reuses ButtonTest and supplies the key code, label,
 * description, images and key-count text, read from the device descriptor and string resources.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class CustomButtonTest extends ButtonTest {

	/**
	 * Key code taken from the device descriptor and returned by getKeyCode.
	 */
	private int customButtonKeyCode;
	
	@Override
	public void init() {
		super.init();
		DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		// Read only once, during init, so a descriptor change made afterwards is not seen by
		// getKeyCode.
		this.customButtonKeyCode =  dd.getCustomButtonKeyCode();
		
		this.setName(R.string.custom_button_test_label);
		this.setDescription(R.string.custom_button_test_press_key);
		this.setIconImage(dd.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
		this.setThumbnail(dd.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
		this.setDetailsImage("images/test_panels/customizable_key_test.png");
	}	
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.CUSTOM_BUTTON;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}


	@Override
	protected int getKeyCode() {
		return customButtonKeyCode;
	}

	@Override
	protected String getKeyPressCountString() {
		return this.getContext().getString(R.string.custom_button_test_key_count);
	}
	
	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
}

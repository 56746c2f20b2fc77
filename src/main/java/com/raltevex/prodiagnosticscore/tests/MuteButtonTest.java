/*
 * Sets up the shared button test for the mute key. init sets the label, description and images,
 * getKeyCode gives KEYCODE_VOLUME_MUTE to ButtonTest, and getKeyPressCountString supplies the text
 * shown next to the press count.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MuteButtonTest extends ButtonTest {

	
	@Override
	public void init() {
		
		super.init();
		
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		setName(R.string.mute_button_test_label);
		setDescription(R.string.mute_button_test_press_key);
		
		// The icon and thumbnail use the volume-down image file, while the details panel uses the
		// mute-button image.
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_down.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_down.png"));
		
		setDetailsImage("images/test_panels/mute_button_test.png");
	}


	@Override
	protected String getKeyPressCountString() {

		return(getContext().getString(R.string.mute_button_test_key_count));
	}

	
	@Override
	protected int getKeyCode() {

		// The key code handed to ButtonTest for this test.
		return(KeyEvent.KEYCODE_VOLUME_MUTE);
	}


	@Override
	public TestTypes.TestType getTestType() {
		return (TestTypes.TestType.MUTE_BUTTON);
	}


	@Override
	public boolean isImageAutoRotate() {

		return (false);
	}


	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}
}

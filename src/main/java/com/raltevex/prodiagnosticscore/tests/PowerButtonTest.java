/*
 * Specializes the shared button test for the power key. It supplies the key code, the key-count
 * text, the instruction dialog and the power-button labels and images, and picks one of two
 * descriptions by manufacturer and platform level.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;

/**
 * This test is a ButtonTest that changes the correct descriptive
 * strings and ID for the Power Button.
 *
 */
public class PowerButtonTest extends ButtonTest {

	@Override
	public void init() {
		super.init();
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		setName(R.string.power_button_test_label);
		
		// The lock/unlock description applies to the manufacturer named here from API 21 on, and
		// to every device from API 28 on. For example, that maker on API 23 gets it, while another
		// maker on API 26 gets the plain text.
		if((deviceDescriptor.getDeviceManufacturer().equalsIgnoreCase("LGE") &&
                Build.VERSION.SDK_INT >= 21) ||
                Build.VERSION.SDK_INT >= 28){
			setDescription(R.string.power_button_test_description_lock_unlock);
		} else {
			setDescription(R.string.power_button_test_description);
		}
		
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_power_button.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_power_button.png"));
		setDetailsImage("images/test_panels/power_button_test.png");
	}
	
	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return ButtonTestActivity.class;
	}
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.POWER_BUTTON;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}
	
	@Override
	protected int getKeyCode() {
		// KEYCODE_POWER is the Android key code for the power key.
		return KeyEvent.KEYCODE_POWER;
	}

	@Override
	protected String getKeyPressCountString() {
		return getContext().getString(R.string.power_button_test_key_count);
	}

	@Override
	public int getInstructionDialogMessage() {
		return R.string.power_button_test_instruction_dialog;
	}
	
	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
	
	@Override
	public boolean doesRunInBackground() {
		return true;
	}

}

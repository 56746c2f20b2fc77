/*
 * Tests the menu button through the shared button-test activity. init sets the label, description,
 * icons and panel image. The matched key is the platform's fixed KEYCODE_MENU rather than a code
 * from the descriptor. Counting key presses is left to the inherited ButtonTest logic, and the
 * panel image is not rotated automatically.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;

public class MenuButtonTest extends ButtonTest
{

	@Override
	public void init()
	{
		super.init();
		// get the ui appearance
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		setName(R.string.menu_button_test_label);
		setDescription(R.string.menu_button_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_menu_button.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_menu_button.png"));


		// actual panel screenshot
		setDetailsImage("images/test_panels/menu_button_test.png");
	}

	@Override
	public Class<? extends TestActivity> getActivityClass()
	{
		return ButtonTestActivity.class;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.MENU_BUTTON;
	}

	@Override
	public Test.TestSupport getTestSupport () {
		return TestSupport.ENABLED; 
	}

	@Override
	protected String getKeyPressCountString()
	{
		// Supplies the text used to show the key-press count.
		return getContext().getString(R.string.menu_button_test_key_count);
	}

	@Override
	protected int getKeyCode () {return KeyEvent.KEYCODE_MENU;}

	@Override
	public boolean isImageAutoRotate () {return false;}
}

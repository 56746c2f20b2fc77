/*
 * A long-press variant of the menu button test that keeps the same key code, label, activity and
 * images. It changes the description, the key-count string and the test type. isImageAutoRotate is
 * inherited as false from MenuButtonTest. The long-press handling itself is not in this class.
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

public class MenuLongButtonTest extends MenuButtonTest
{
	@Override
	public void init()
	{
		// super.init already sets the name, icons and panel image. The lines below set the same
		// values again, so only the description actually differs.
		super.init();
		// get the ui appearance
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		setName(R.string.menu_button_test_label);
		setDescription(R.string.menu_long_button_test_description);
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
		// Reports a separate test type, so its results are kept apart from the plain menu button
		// test.
		return TestTypes.TestType.MENU_LONG_BUTTON;
	}
	
	@Override
	public Test.TestSupport getTestSupport () {
		return TestSupport.ENABLED; 
	}

	@Override
	protected String getKeyPressCountString()
	{
		// Uses its own key-count text instead of the parent's menu button string.
		return getContext().getString(R.string.menu_long_button_test_key_count);
	}

	@Override
	protected int getKeyCode () {return KeyEvent.KEYCODE_MENU;}
}

/*
 * Reuses the touch painting check of LcdPaintTest for a keyboard's touch surface and changes only
 * its labels, images, activity, background asset and the input source it reports. init calls the
 * parent first and then overwrites the name, description and images, so these values replace
 * whatever the parent set. It writes the descriptor field declared in the parent.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.InputDevice;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.KeyboardTouchTestActivity;

public class KeyboardTouchTest extends LcdPaintTest
{

    @Override
    public void init()
    {
        super.init();
        // Reloads the descriptor after super.init so the icon lookups below read the current
        // device descriptor.
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        this.setName(R.string.keyboard_touch_test_label);
        this.setDescription(R.string.keyboard_touch_test_description);
        this.setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_keyboard.png"));
        this.setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_keyboard.png"));
        this.setDetailsImage("images/test_panels/keyboard_touch_paint_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass()
    {
        return KeyboardTouchTestActivity.class;
    }

    @Override
    public TestTypes.TestType getTestType()
    {
        return TestTypes.TestType.KEYBOARD;
    }

    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public String getBackgroundImage()
    {
        return "images/test_panels/keyboard_touch.png";
    }

    /**
     * Reports the platform touchpad source rather than any source chosen by the parent.
     */
    @Override
    public int getSourceId()
    {
        return InputDevice.SOURCE_TOUCHPAD;
    }
}

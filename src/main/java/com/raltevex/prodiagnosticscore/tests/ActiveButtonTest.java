/*
 * Sets up a button test for one key. init sets the label, description, icon and panel image from
 * the device descriptor. getKeyCode gives the ButtonTest base the key code to watch, chosen by the
 * running API level.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/***
 * A test class for reading the active button keycode
 */
public class ActiveButtonTest extends ButtonTest {

    /**
     * Key code returned on API levels below Lollipop.
     */
    public final static int KEYCODE_ACTIVE = 238;
    /**
     * Key code returned on Lollipop and later.
     */
    public final static int KEYCODE_ACTIVE_LOLLIPOP = 275;

    @Override
    public void init() {
        super.init();
        // Supplies the drawables for the icon and thumbnail below.
        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        this.setName(R.string.active_button_test_label);
        this.setDescription(R.string.active_button_test_press_key);
        this.setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
        this.setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
        this.setDetailsImage("images/test_panels/active_button_test.png");
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.ACTIVE_BUTTON;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    /**
     * Returns 275 when SDK_INT is Lollipop (API 21) or later, and 238 on older releases.
     */
    @Override
    protected int getKeyCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return KEYCODE_ACTIVE_LOLLIPOP;
        } else {
            return KEYCODE_ACTIVE;
        }
    }

    @Override
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.active_button_test_key_count);
    }
}

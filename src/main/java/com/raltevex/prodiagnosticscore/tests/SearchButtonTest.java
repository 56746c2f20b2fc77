/*
 * Configures a button test for the hardware search key: it sets the name, description, icon,
 * thumbnail and details panel from the device descriptor, runs in ButtonTestActivity and reports
 * the SD_CARD-independent SEARCH_BUTTON type. Its only key-specific behaviour is supplying the two
 * hooks that ButtonTest declares, the key code to count and the label for the press count.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;

public class SearchButtonTest extends ButtonTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.search_button_test_label);
        setDescription(R.string.search_button_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_search.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_search.png"));
        setDetailsImage("images/test_panels/search_button_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {

        return ButtonTestActivity.class;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.SEARCH_BUTTON;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    /**
     * Label text for the press count, read from resources each call so it follows the current
     * locale.
     */
    @Override
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.search_button_test_key_count);
    }

    /**
     * KEYCODE_SEARCH is the Android key code this test listens for; changing it retargets the
     * whole test to another key.
     */
    @Override
    protected int getKeyCode() {
        return KeyEvent.KEYCODE_SEARCH;
    }
}

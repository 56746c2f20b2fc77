/*
 * Variant of the LcdPaintTest drawing test for the display edges. It runs the parent's init, then
 * sets its own name, description and images. It also returns its own activity and test type, asks
 * for auto-rotating images and turns off the start button.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.EdgeScreenPaintTestActivity;

/**
 * Test which allows users to draw on edges of the display
 *
 */

public class EdgeScreenPaintTest extends LcdPaintTest {

    public void init() {
        super.init();

        // descriptor is an inherited field. It is reassigned here after super.init so the icon
        // lookups below use the current device descriptor.
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.edge_screen_paint_test_label);
        setDescription(R.string.edge_screen_paint_test_description);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_paint.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_paint.png"));

        setDetailsImage("images/test_panels/edge_paint_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return EdgeScreenPaintTestActivity.class;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.PAINT_EDGE;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean isImageAutoRotate() {
        return true;
    }

    @Override
    public boolean useStartButton() {
        return false;
    }
}

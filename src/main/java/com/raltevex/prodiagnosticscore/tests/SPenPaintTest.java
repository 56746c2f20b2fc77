/*
 * Reuses LcdPaintTest for pen drawing. init relabels it with pen-specific strings and images. The
 * overrides keep LcdPaintTestActivity as the screen, report the S_PEN type and choose an input
 * source id by API level.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.LcdPaintTestActivity;

public class SPenPaintTest extends LcdPaintTest {

    @Override
    public void init() {
        super.init();

        // descriptor is an inherited field, reassigned after super.init() so the icon lookups
        // below use the current device descriptor.
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.spen_paint_test_label);
        setDescription(R.string.spen_paint_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_spen_paint.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_spen_paint.png"));

        setDetailsImage("images/test_panels/spen_paint_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return LcdPaintTestActivity.class;
    }

    @Override
    public int getSourceId() {
        // 20482 on API 21 (Lollipop) and above, 24578 on older releases; SPenHoverPaintTest
        // returns the same pair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? 20482
                : 24578;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.S_PEN;
    }
}

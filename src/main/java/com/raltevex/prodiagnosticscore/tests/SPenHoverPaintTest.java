/*
 * Reuses LcdHoverPaintTest for pen hover drawing. init relabels it with pen-specific strings and
 * images, and the overrides choose an input source id by API level, report the S_PEN type, accept
 * the PEN and AUTO air-view modes, and supply the message about the air-view setting.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.settings.samsung.SamsungSettings;

import java.util.ArrayList;
import java.util.List;

public class SPenHoverPaintTest extends LcdHoverPaintTest {

    @Override
    public void init() {
        super.init();

        // descriptor is an inherited field, assigned here after super.init() so the icon lookups
        // below use the current device descriptor.
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.spen_hover_paint_test_label);
        setDescription(R.string.spen_hover_paint_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_spen_hover_paint.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_spen_hover_paint.png"));

        setDetailsImage("images/test_panels/spen_hover_paint_test.png");
    }

    @Override
    public int getSourceId() {
        // 20482 on API 21 (Lollipop) and above, 24578 below it; SPenPaintTest uses the same pair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? 20482
                : 24578;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.S_PEN;
    }

    @Override
    protected List<SamsungSettings.AirViewMode> getSupportedModes() {
        // A fresh list on each call, with PEN then AUTO.
        List<SamsungSettings.AirViewMode> modes = new ArrayList<>();

        modes.add(SamsungSettings.AirViewMode.PEN);
        modes.add(SamsungSettings.AirViewMode.AUTO);

        return modes;
    }

    @Override
    protected String getPopupMessage() {
        // The text comes from a string resource, resolved on each call through the test's context.
        return getContext().getString(R.string.spen_hover_paint_test_settings_air_view_mode);
    }
}

/*
 * Sets up a test of the back LED ring on top of LedTest. After the parent's init it sets the name,
 * description, icon, thumbnail (the same image), and details panel, using the descriptor field
 * that LedTest provides. It reports the BACK_LED test type and is always enabled.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Back LED ring test
 */
public class BackLedTest extends LedTest {

    @Override
    public void init() {
        super.init();
        setName(R.string.back_led_test_label);
        setDescription(R.string.back_led_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_back_led_ring.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_back_led_ring.png"));
        setDetailsImage("images/test_panels/back_led_ring_test.png");
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.BACK_LED;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }
}

/*
 * Sets up the shared headset test to wait for a headset to be plugged in. The details image
 * depends on where the descriptor places the jack, and the test is always enabled.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

public class HeadsetPlugTest extends HeadsetBaseTest {
    @Override
    public void init() {
        super.init();
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.headset_plug_test_label);
        setDescription(R.string.headset_plug_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_plug_headset.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_plug_headset.png"));

        // Only TOP and BOTTOM choose an image; any other position leaves the details image as the
        // parent set it.
        switch (deviceDescriptor.getHeadsetPosition()) {
            case TOP:
                setDetailsImage("images/test_panels/headset_plug_test.png");
                break;

            case BOTTOM:
                setDetailsImage("images/test_panels/headset_plug_test_bottom.png");
                break;
        }
        setTestInitial(R.string.headset_plug_test_initial_result);
        // With plugging as the goal, the base test passes on insertion and then fails if the
        // headset is later removed.
        setHeadsetGoalIsPlug(true);
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

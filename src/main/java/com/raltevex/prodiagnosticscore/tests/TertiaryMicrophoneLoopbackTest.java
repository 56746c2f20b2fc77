/*
 * Adapts the generic loopback test to the third microphone. init reads the device descriptor once
 * and picks the detail panel that matches the position the descriptor gives for that microphone.
 * The on and off parameter strings from the descriptor are then handed to the base loopback flow.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

@SuppressLint("DefaultLocale")
public class TertiaryMicrophoneLoopbackTest extends LoopbackTest {
    private DeviceDescriptor deviceDescriptor;

    @Override
    public void init() {
        super.init();
        // The descriptor is kept in a field because getOnParameters and getOffParameters read the
        // per-device strings later, so init must run before either is called.
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.tertiary_microphone_loopback_test_label);
        setDescription(R.string.tertiary_microphone_loopback_test_description);

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        // The position is compared against string resource ids. Any value other than bottom or
        // back falls through to the top image, including a value that was never set.
        if (deviceDescriptor.getTertiaryMicrophonePosition() == R.string.bottom) {
            setDetailsImage("images/test_panels/microphone_loopback_test_bottom.png");
        } else if (deviceDescriptor.getTertiaryMicrophonePosition() == R.string.back) {
            setDetailsImage("images/test_panels/microphone_loopback_test_back.png");
        } else {
            setDetailsImage("images/test_panels/microphone_loopback_test_top.png");
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.MICROPHONE_3_LOOPBACK;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public String getOnParameters() {
        return deviceDescriptor.getTertiaryMicrophoneLoopbackOnParameters();
    }

    @Override
    public String getOffParameters() {
        return deviceDescriptor.getTertiaryMicrophoneLoopbackOffParameters();
    }


    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

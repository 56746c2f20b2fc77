/*
 * Turns the inherited loopback test into a secondary-microphone variant by taking the on and off
 * parameter strings from the device descriptor. It also picks a details image that matches where
 * the descriptor places the secondary microphone.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

@SuppressLint("DefaultLocale")
public class SecondaryMicrophoneLoopbackTest extends LoopbackTest {
    
    private DeviceDescriptor deviceDescriptor;

    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.secondary_microphone_loopback_test_label);
        setDescription(R.string.secondary_microphone_loopback_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        
        // The position is compared as a string resource id: bottom and back have their own panels,
        // and any other value, including an unset one, shows the top panel.
        if (deviceDescriptor.getSecondaryMicrophonePosition() == R.string.bottom){
            setDetailsImage("images/test_panels/microphone_loopback_test_bottom.png");
        }
        else if (deviceDescriptor.getSecondaryMicrophonePosition() == R.string.back){
            setDetailsImage("images/test_panels/microphone_loopback_test_back.png");
        }
        else {
            setDetailsImage("images/test_panels/microphone_loopback_test_top.png");
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.MICROPHONE_2_LOOPBACK;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public String getOnParameters() {
        // These strings come straight from the device descriptor; this class does not inspect or
        // change them.
        return deviceDescriptor.getSecondaryMicrophoneLoopbackOnParameters();
    }
    
    @Override
    public String getOffParameters() {
        return deviceDescriptor.getSecondaryMicrophoneLoopbackOffParameters();
    }
}

/*
 * Adapts the inherited record test to the secondary microphone: it takes the record source from
 * the device descriptor, reports the MICROPHONE_2 type, and limits operator audits to two modes.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.util.ArrayList;
import java.util.List;

public class SecondaryMicrophoneRecordTest extends RecordTest {

    private DeviceDescriptor deviceDescriptor;

    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.secondary_microphone_record_test_label);
        // Only wizard builds replace the description; other builds keep whatever the parent's init
        // set.
        if(BuildConfigUtils.isWizard()) {
            setDescription(R.string.record_secondary_test_description);
        }
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setDetailsImage("images/test_panels/secondary_microphone_record_test.png");
    }

    @Override
    public RecordSource getRecordSource() {
        // The recording source comes from the device descriptor, so each device decides which
        // input acts as the secondary microphone.
        return deviceDescriptor.getSecondaryMicrophoneRecordSource();
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.MICROPHONE_2;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public List<String> getValidTestAuditModes() {
        // These are the only two audit modes this test accepts for operator audit testing.
        List<String> list = new ArrayList<String>();
        list.add("NoSound");
        list.add("WhiteNoise");
        return list;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }

    @Override
    public boolean isImageAutoRotate() { return false; }
}

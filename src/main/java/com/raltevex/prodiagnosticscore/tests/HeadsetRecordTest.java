/*
 * Configures the inherited record test for headset recording. It sets the label and images, starts
 * with the start button disabled, and always reports itself enabled with operator audit support.
 * Recording uses the platform microphone audio source.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

public class HeadsetRecordTest extends RecordTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.headset_record_test_label);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setDetailsImage("images/test_panels/headset_record_test.png");
        // Called after super.init so this disabled start button state replaces whatever the parent
        // init set.
        setStartButtonState(false);
    }

    @Override
    public RecordSource getRecordSource() {
        // Uses the microphone audio source; the three numbers are passed as the recording settings
        // that RecordSource defines.
        return new RecordSource(MediaRecorder.AudioSource.MIC, 44100, 16, 2);
    }

    @Override
    public TestTypes.TestType getTestType() {
        // Reports the same headset test type as the plug and unplug tests, so it is grouped with
        // them.
        return TestTypes.TestType.HEADSET;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }
}

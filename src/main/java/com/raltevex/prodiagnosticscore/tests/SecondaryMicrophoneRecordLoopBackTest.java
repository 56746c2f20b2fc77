/*
 * Adapts the inherited record loopback test to the secondary microphone. It takes the record
 * source from the device descriptor, plays through the non-loudspeaker path, and picks the pair of
 * tone resources according to whether AGC is available. It labels the pass text with the receiver
 * speaker and the secondary microphone, and it switches itself off when the device lists the
 * manual secondary-microphone test.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.TargetApi;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

@TargetApi(16)
public class SecondaryMicrophoneRecordLoopBackTest extends RecordLoopBackTest {

    private DeviceDescriptor deviceDescriptor;


    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.secondary_microphone_self_test_label);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setDetailsImage("images/test_panels/secondary_microphone_record_test.png");
        // With the loudspeaker off, playback uses the other output path; the pass text below names
        // the receiver speaker.
        setLoudspeaker(false);
    }

    @Override
    public RecordSource getRecordSource() {
        return deviceDescriptor.getSecondaryMicrophoneRecordSource();
    }

    @Override
    public void initAudioSettings() {
        super.initAudioSettings();
        // agcAvailable is inherited and is set before this runs. It selects between two pairs of
        // raw tone resources, so the analysis always receives two tones.
        if(agcAvailable) {
            analysisSettings.setResourceIDs(new int[]{R.raw.twothousandfivehundredhertzm4a,R.raw.onethousandfivehundredhertzm4a});
        } else {
            analysisSettings.setResourceIDs(new int[]{R.raw.twothousandfivehundredlong,R.raw.onethousandfivehundredlongm4a});
        }
    }

    @Override
    public String formatPassResultsString(int First, int Last, double diff) {
        // Fills the shared pass format with the speaker label, the microphone label, the first and
        // last values and their difference, in that order.
        return String.format(getContext().getString(R.string.record_loopback_test_results_pass),
                getContext().getString(R.string.receiver_speaker_test_label),
                getContext().getString(R.string.secondary_microphone),
                First,
                Last,
                diff
                );
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.MICROPHONE_2_SELFTEST;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        // When the device also lists the manual secondary-microphone test, this self test reports
        // DISABLED. A missing descriptor falls back to the parent's support value.
        if(deviceDescriptor != null && deviceDescriptor.getTestTypes().contains(TestTypes.TestType.MICROPHONE_2_MANUAL)) {
            return Test.TestSupport.DISABLED;
        } else {
            return super.getTestSupport();
        }
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }

    @Override
    public boolean isImageAutoRotate() { return false;  }

}

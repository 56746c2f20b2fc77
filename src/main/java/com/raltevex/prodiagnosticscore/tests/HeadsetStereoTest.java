/*
 * Sets up the headset test for stereo checking with three clips played in order: stereo_left,
 * stereo_right and stereo_center. Each clip is paired with its own panel image, so the test passes
 * when the third clip completes. In an operator audit run in SwitchChannels mode, setup replaces
 * the first two clips with audit variants before getFirstRunState loads the first file.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

import java.util.ArrayList;

public class HeadsetStereoTest extends HeadsetSoundTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.headset_stereo_test_label);
        setDescription(R.string.headset_stereo_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_headset_stereo.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_headset_stereo.png"));

        // This general panel is shown until startSound switches to the image for each clip.
        setDetailsImage("images/test_panels/headset_sound_test.png");

        ArrayList<Integer> audioFiles = new ArrayList<>();
        audioFiles.add(R.raw.stereo_left);
        audioFiles.add(R.raw.stereo_right);
        audioFiles.add(R.raw.stereo_center);

        setAudioFileIds(audioFiles);

        ArrayList<String> detailImages = new ArrayList<>();

        detailImages.add("images/test_panels/headset_stereo_test_left.png");
        detailImages.add("images/test_panels/headset_stereo_test_right.png");
        detailImages.add("images/test_panels/headset_stereo_test.png");

        setDetailsImages(detailImages);

    }

    @Override
    public void setup() {
        super.setup();

        // The general panel is restored on every run because startSound replaced it during the
        // previous run.
        setDetailsImage("images/test_panels/headset_sound_test.png");

        // super.setup has already defaulted a missing audit mode, so getAuditMode is not null
        // here.
        if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_SWITCH_CHANNELS)) {

            ArrayList<Integer> audioFiles = new ArrayList<>();
            audioFiles.add(R.raw.stereo_left_audit);
            audioFiles.add(R.raw.stereo_right_audit);
            audioFiles.add(R.raw.stereo_center);

            setAudioFileIds(audioFiles);
        }
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }
}

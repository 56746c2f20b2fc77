/*
 * Configures the inherited headset sound test to play a single mono audio resource with one
 * details panel. It also declares muting both channels as its only valid operator audit mode, and
 * it is always enabled.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class HeadsetMonoTest extends HeadsetSoundTest {

    @Override
    public void init() {
        super.init();
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.headset_mono_test_label);
        setDescription(R.string.headset_mono_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_headset_mono.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_headset_mono.png"));
        setDetailsImage("images/test_panels/headset_sound_test.png");
        // One audio resource and one matching details image; the parent test presumably pairs them
        // by list position, so the two lists stay the same length.
        ArrayList<Integer> audioFiles = new ArrayList<>();
        audioFiles.add(R.raw.mono);
        setAudioFileIds(audioFiles);
        ArrayList<String> detailsImages = new ArrayList<>();
        detailsImages.add("images/test_panels/headset_sound_test.png");
        setDetailsImages(detailsImages);
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public List<String> getValidTestAuditModes() {
        // A new list is built on each call, holding the single audit mode name this test accepts.
        List<String> list = new ArrayList<>();
        list.add("MuteBothChannel");
        return list;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }
}

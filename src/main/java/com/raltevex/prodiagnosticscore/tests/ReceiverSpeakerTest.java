package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Test for the receiver speaker, played with the loudspeaker disabled.
 *
 */
public class ReceiverSpeakerTest extends SoundTest {

    /**
     * Initialize this Test. This is executed once during initialization of ProDiagnostics
     */
    @Override
    public void init() {
        // SoundTest's own initialization runs first. The name, images and loudspeaker flag set
        // below come after it.
        super.init();
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.receiver_speaker_test_label);
        setDescription(R.string.receiver_speaker_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_receiver_speaker.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_receiver_speaker.png"));
        setDetailsImage("images/test_panels/receiver_speaker_test.png");

        // This is a receiver speaker test, and not the loudspeaker.
        setLoudspeaker(false);
    }

    /**
     * Returns the support level (not supported, experimental, enabled, supported) of this test for
     * the device.
     *
     * @return test support
     */
    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    /**
     * Returns the type of this test.
     *
     * @return test type
     */
    @Override
    public TestTypes.TestType getTestType() {
        // This type, together with the loudspeaker flag being off, separates this test from the
        // loudspeaker test.
        return TestTypes.TestType.AUDIO_RECEIVER;
    }

    /**
     * Returns the message shown in the instruction dialog for this test.
     */
    @Override
    public int getInstructionDialogMessage() {
        return R.string.receiver_speaker_test_instruction_dialog;
    }

}

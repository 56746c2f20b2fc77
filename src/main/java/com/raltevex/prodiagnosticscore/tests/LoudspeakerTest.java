/*
 * Loudspeaker variant of SoundTest: it inherits its run logic and only supplies its own label,
 * description, icon, details panel, test type and instruction dialog, selecting the loudspeaker
 * path through setLoudspeaker(true).
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class LoudspeakerTest extends SoundTest {

	@Override
	public void init() {
		super.init();
		final DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance()
				.getDeviceDescriptor();

		setName(R.string.loudspeaker_test_label);
		setDescription(R.string.loudspeaker_test_description);
		setIconImage(deviceDescriptor
				.getFileDrawable("images/test_icons/test_icon_loudspeaker.png"));
		setThumbnail(deviceDescriptor
				.getFileDrawable("images/test_icons/test_icon_loudspeaker.png"));
		setDetailsImage("images/test_panels/loudspeaker_test.png");
		// Set after super.init(), so this flag is applied on top of whatever the base init
		// configured.
		setLoudspeaker(true);
	}

	@Override
	public TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.AUDIO_LOUD;
	}
	
	@Override
	public int getInstructionDialogMessage() {
		return R.string.loudspeaker_test_instruction_dialog;
	}
}

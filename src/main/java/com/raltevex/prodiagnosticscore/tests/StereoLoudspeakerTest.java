/*
 * Loudspeaker variant that plays the stereo clip with speakerphone on. While it plays, it switches
 * the details image to show which speaker should be sounding.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.HtcDesire610DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class StereoLoudspeakerTest extends LoudspeakerTest {
	@Override
	public void init() {
		super.init();
		DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance()
				.getDeviceDescriptor();
		setName(R.string.stereoloudspeaker_test_label);
		setDescription(R.string.stereoloudspeaker_test_description);
		setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_loudspeaker.png"));
		setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_loudspeaker.png"));
		setDetailsImage("images/test_panels/stereo_loudspeaker_test.png");
		// Set in init, so volume arguments that come later are clamped to the loudspeaker maximum.
		setLoudspeaker(true);
		setFileResourceId(R.raw.stereo);
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.AUDIO_STEREO;
	}

	/**
	 * Before each inherited playSound poll, picks the image from the playback position: the top
	 * image under 1500 ms, the bottom image under 2500 ms, otherwise the full panel. At 2000 ms,
	 * for example, the bottom image shows. One descriptor type keeps the image unchanged.
	 */
	@Override
	public TestState playSound() {
		if(!(descriptor instanceof HtcDesire610DeviceDescriptor)){
			if (mediaPlayer.getCurrentPosition() < 1500) {
				setDetailsImage("images/test_panels/stereo_loudspeaker_test_top.png");
			} else if (mediaPlayer.getCurrentPosition() < 2500) {
				setDetailsImage("images/test_panels/stereo_loudspeaker_test_bottom.png");
			} else {
				setDetailsImage("images/test_panels/stereo_loudspeaker_test.png");
			}
		}
		return super.playSound();
	}

	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
}

/*
 * Button test whose expected key code comes from the device descriptor instead of a fixed
 * constant. It uses speaker button labels and images and turns off auto-rotation of the details
 * image.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Test to test whether the speaker button is working properly
 *
 */
public class SpeakerButtonTest extends ButtonTest {
	
	/**
	 * Read once in init, so getKeyCode keeps returning the value from the descriptor that was
	 * current at that time.
	 */
	private int speakerButtonKeyCode;
	
	@Override
	public void init() {
		super.init();
		
		DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		this.speakerButtonKeyCode = descriptor.getSpeakerButtonKeyCode();
		
		setName(R.string.speaker_button_test_label);
		setDescription(R.string.speaker_button_test_press_key);
		setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_loudspeaker.png"));
		setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_loudspeaker.png"));
		setDetailsImage("images/test_panels/speaker_button_test.png");
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.SPEAKER_BUTTON;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

	@Override
	protected int getKeyCode() {
		return speakerButtonKeyCode;
	}
	
	@Override
	protected String getKeyPressCountString() {
		return getContext().getString(R.string.speaker_button_test_key_count);
	}

	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
	

}

/*
 * Configures a recording test for the main microphone. init caches the device descriptor and sets
 * the label and images. getRecordSource reads the cached descriptor, so it needs init to have run
 * first. The test is enabled, has operator audit testing turned on, and offers two audit modes.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.util.ArrayList;
import java.util.List;

public class MainMicrophoneRecordTest extends RecordTest
{
	/**
	 * Set in init; getRecordSource reads it later.
	 */
	private DeviceDescriptor deviceDescriptor;

	@Override
	public void init()
	{
		super.init();
		// get the ui appearance
		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		// set the UI appearance
		setName(R.string.main_microphone_record_test_label);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setDetailsImage("images/test_panels/main_microphone_record_test.png");
	}
	
	@Override
	public RecordSource getRecordSource() {
		// The record source comes from the device descriptor, so the same test class works with
		// whatever source each device defines.
		return deviceDescriptor.getMainMicrophoneRecordSource();
	}
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.MICROPHONE_1;
	}
	
	@Override
	public Test.TestSupport getTestSupport () {
		return TestSupport.ENABLED; 
	}


	@Override
	public List<String> getValidTestAuditModes() 
	{
		// A new list is built on every call, so a caller can change it without affecting later
		// calls. It holds the two mode names in the order "NoSound", then "WhiteNoise".
		List<String> validTestModes = new ArrayList<String>();
		validTestModes.add("NoSound");
		validTestModes.add("WhiteNoise");
		return validTestModes;
	}

	@Override
	public boolean isImageAutoRotate () {return false;}

	@Override
	public boolean supportsOperatorAuditTesting()
	{
		return true;
	}

}

/*
 * Configures a loopback test for the main microphone from the shared device descriptor. init sets
 * the label, description, icon and thumbnail, and picks a details panel image from the
 * descriptor's main microphone position. getOnParameters and getOffParameters return the
 * descriptor's loopback parameter strings. Both read the field that init sets, so init must run
 * before either of them.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

@SuppressLint("DefaultLocale")
public class MainMicrophoneLoopbackTest extends LoopbackTest
{
	/**
	 * Cached in init and read by the parameter getters, so it is null until init has run.
	 */
	private DeviceDescriptor deviceDescriptor;

	@Override
	public void init()
	{
		super.init();
		// get the ui appearance
		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();


		setName(R.string.main_microphone_loopback_test_label);
		setDescription(R.string.main_microphone_loopback_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		

		// The position is compared against string resource IDs. Bottom and back each get their own
		// panel, and any other value falls through to the top panel image.
		if(deviceDescriptor.getMainMicrophonePosition() == R.string.bottom)
		{
			setDetailsImage("images/test_panels/microphone_loopback_test_bottom.png");
		}
		else if(deviceDescriptor.getMainMicrophonePosition() == R.string.back)
		{
			setDetailsImage("images/test_panels/microphone_loopback_test_back.png");
		}
		else
		{
			setDetailsImage("images/test_panels/microphone_loopback_test_top.png");
		}
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.MICROPHONE_1_LOOPBACK;
	}
	
	@Override
	public Test.TestSupport getTestSupport () {
		return TestSupport.ENABLED; 
	}

	/**
	 * Returns the descriptor's string as is, without checking or changing it. getOffParameters
	 * below does the same.
	 */
	@Override
	public String getOnParameters()
	{
		return deviceDescriptor.getMainMicrophoneLoopbackOnParameters();
	}

	@Override
	public String getOffParameters()
	{
		return deviceDescriptor.getMainMicrophoneLoopbackOffParameters();
	}
}

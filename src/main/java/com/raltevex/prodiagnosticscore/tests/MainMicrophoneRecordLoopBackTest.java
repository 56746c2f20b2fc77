/*
 * Sets up a record-loopback self test that records with the main microphone and has the
 * loudspeaker flag set. init caches the device descriptor, which getRecordSource reads later, so
 * init must come first. initAudioSettings extends the parent's analysis settings and chooses which
 * pair of raw audio resources the analysis uses. formatPassResultsString fills the pass message
 * with the loudspeaker and primary microphone labels, the diagram counts and the accuracy.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.TargetApi;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

@TargetApi(16)
public class MainMicrophoneRecordLoopBackTest extends RecordLoopBackTest
{
	private DeviceDescriptor deviceDescriptor;

	@Override
	public void init()
	{
		super.init();
		// get the ui appearance
		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		// set the UI appearance
		setName(R.string.main_microphone_self_test_test_label);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setDetailsImage("images/test_panels/main_microphone_record_test.png");
		setLoudspeaker(true);
	}

	@Override
	public RecordSource getRecordSource() {
		// The record source depends on the device, so it is taken from the descriptor. This
		// returns null if init has not run.
		return deviceDescriptor.getMainMicrophoneRecordSource();
	}
	
	@Override
	public void initAudioSettings()
	{
		// The parent settings are built first, so the resource IDs set below are applied to an
		// initialised analysisSettings.
		super.initAudioSettings();

		// agcAvailable is inherited. When it is true, the pair without "long" in their names is
		// used; otherwise the "long" pair is used.
		if (agcAvailable)
		{
			analysisSettings.setResourceIDs(new int[] { R.raw.onethousandhertzm4a, R.raw.onethousandfivehundredhertzm4a });
		}
		else
		{
			analysisSettings.setResourceIDs(new int[] { R.raw.onethousandlongm4a, R.raw.onethousandfivehundredlongm4a });
		}
	}
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.MICROPHONE_1_SELFTEST;
	}

	@Override
	public String formatPassResultsString(int numberOfGreenDiagrams, int numberOfDiagrams, double accuracy)
	{
		String loudspeakerString = getContext().getString(R.string.loudspeaker_test_label);
		String primaryMicrophoneString = getContext().getString(R.string.primary_microphone);
		String resultLabel = getContext().getString(R.string.record_loopback_test_results_pass);
		// The arguments go in this order: loudspeaker label, microphone label, green count, total
		// count, accuracy. The format string must use its placeholders in that order, for example
		// 3 of 4 diagrams with accuracy 0.92.
		String result = String.format(resultLabel, loudspeakerString, primaryMicrophoneString, numberOfGreenDiagrams, numberOfDiagrams, accuracy);
		return result;
	}	
	
	@Override
	public boolean isImageAutoRotate () {return false;}
	
	@Override
	public boolean supportsOperatorAuditTesting()
	{
		return true;
	}
	
}

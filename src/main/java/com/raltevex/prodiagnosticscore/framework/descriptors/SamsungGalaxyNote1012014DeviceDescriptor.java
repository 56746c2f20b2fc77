/*
 * Describes the Galaxy Note 10.1 2014 tablet, which extends the landscape tablet descriptor
 * instead of the phone one. The constructor registers twenty-four tests, among them stereo audio,
 * S Pen and infrared, plus one T-Mobile model number. The overrides adjust for the tablet: the
 * volume button layout, no receiver speaker, and camera angle offsets. They also supply the
 * parameter string used for main microphone loopback.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyNote1012014DeviceDescriptor extends LandscapeTabletDeviceDescriptor
{
	public static final String TMOBILE = "SM-P607T";
	
	public SamsungGalaxyNote1012014DeviceDescriptor(DeviceDescriptor parentDeviceDescriptor, Context context)
	{
		super(parentDeviceDescriptor, context);
		addTestType(TestTypes.TestType.AUDIO_STEREO);
		addTestType(TestTypes.TestType.FIND_MY_MOBILE);
		addTestType(TestTypes.TestType.INFRARED);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.S_PEN);
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.HOME_BUTTON);
		addTestType(TestTypes.TestType.MENU_BUTTON);
		addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
		addTestType(TestTypes.TestType.VOICE_RECOGNITION);
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
		addTestType(TestTypes.TestType.MOTION_SENSORS);
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
	}

	/**
	 * Returns RIGHT_REVERSE here; none of the phone descriptors in this package override the
	 * volume button position.
	 */
	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition()
	{
		return VolumeButtonsPosition.RIGHT_REVERSE;
	}

	/**
	 * Returns false for this tablet; no other descriptor here overrides it.
	 */
	@Override
	public boolean hasReceiverSpeaker()
	{
		return false;
	}

	/**
	 * The front offset of 270 is the back offset of 90 plus 180, so the two cameras are given
	 * offsets that differ by 180.
	 */
	@Override
	public int getBackCameraNaturalAngleOffset() {return 90;}
	@Override
	public int getFrontCameraNaturalAngleOffset() {return 270;}
	@Override
	public String getDeviceManufacturer()
	{
		return "Samsung";
	}

	@Override
	public String getCommercialName()
	{
		return "Galaxy Note 10.1 2014";
	}

	@Override
	public boolean doesSoftkeyBacklightRequiresScreenTouch()
	{
		return true;
	}

	@Override
	public String getPath() {
		return "samsung_galaxy_note_10_1_2014";
	}

	@Override
	public String getSoftwareVersionReadLocation()
	{
		return null;
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}

	@Override
	public String getBuildNumberReadLocation() {
		return "ro.build.display.id";
	}

	@Override
	public String getBasebandVersionReadLocation() {
		return "gsm.version.baseband";
	}

	/**
	 * Three key=value pairs joined by semicolons, setting factory_test_loopback, factory_test_path
	 * and factory_test_type.
	 */
	@Override
	public String getMainMicrophoneLoopbackOnParameters() {
		return "factory_test_loopback=on;factory_test_path=mic_spk;factory_test_type=packet";
	}
	
	/**
	 * Unlike every phone descriptor in this package, this class keeps the inherited
	 * hasRemovableBattery answer.
	 */
	@Override
	public boolean skipFrontCameraAutoFocus() {
		return true;
	}
	
}

/*
 * Describes the Galaxy Mega phone under two carrier model strings, ATT and USC, both marked
 * SUPPORTED. The constructor registers twenty-nine tests, the widest set among these descriptors.
 * The overrides answer the framework's device questions with fixed values. It is the only
 * descriptor here that supplies its own main microphone recording source and reports hover
 * settings.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

public class SamsungGalaxyMegaDeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String ATT = "SAMSUNG-SGH-I527";
	public static final String USC = "SCH-R960";

	public SamsungGalaxyMegaDeviceDescriptor(DeviceDescriptor parentDeviceDescriptor, Context context)
	{
		super(parentDeviceDescriptor, context);
		// No other descriptor in this package registers the hover and mobile HD link tests;
		// infrared is shared only with the Note 10.1 2014.
		addTestType(TestTypes.TestType.HOVER);
		addTestType(TestTypes.TestType.INFRARED);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.LED);
		addTestType(TestTypes.TestType.MOBILE_HD_LINK);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.MICROPHONE_2);
		addTestType(TestTypes.TestType.MENU_BUTTON);
		addTestType(TestTypes.TestType.HOME_BUTTON);
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
		addTestType(TestTypes.TestType.FIND_MY_MOBILE);
		addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
		addTestType(TestTypes.TestType.MOTION_SENSORS);
		addTestType(TestTypes.TestType.NFC);
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
		modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.SUPPORTED));
	}

	/**
	 * Builds a new RecordSource on every call around Android's MediaRecorder.AudioSource.CAMCORDER
	 * constant, instead of using the inherited source.
	 */
	@Override
	public RecordSource getMainMicrophoneRecordSource()
	{
		return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "Samsung";
	}

	@Override
	public String getCommercialName()
	{
		return "Galaxy Mega";
	}

	/**
	 * Returns true only here among these descriptors; it goes with the HOVER test registered in
	 * the constructor.
	 */
	@Override
	public boolean hasHoverSettings()
	{
		return true;
	}

	@Override
	public boolean doesSoftkeyBacklightRequiresScreenTouch()
	{
		return true;
	}

	@Override
	public String getPath() {
		return "samsung_galaxy_mega";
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
	
	@Override
	public boolean hasRemovableBattery()
	{
		return true;
	}
	
	@Override
	public boolean skipFrontCameraAutoFocus() {
		return true;
	}
	
}

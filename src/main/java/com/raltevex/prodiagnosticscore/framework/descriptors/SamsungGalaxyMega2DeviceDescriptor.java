/*
 * Describes the Galaxy Mega 2 phone under a single ATT model string. The constructor adds its
 * tests on top of whatever the parent constructor set up, and it also takes one test,
 * MICROPHONE_1, back out. The overrides give fixed names and paths, null software read locations,
 * and Android property names for the build and baseband. They also set device quirks, such as an
 * LED off time of zero.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

//SAMSUNG-SM-G750A
public class SamsungGalaxyMega2DeviceDescriptor extends PhoneDeviceDescriptor
{
	/**
	 * Registered in the constructor as the only model number, with carrier ATT and status
	 * SUPPORTED.
	 */
	public static final String ATT = "SAMSUNG-SM-G750A";
	
	public SamsungGalaxyMega2DeviceDescriptor(DeviceDescriptor parentDeviceDescriptor, Context context)
	{
		super(parentDeviceDescriptor, context);
		
		addTestType(TestTypes.TestType.FIND_MY_MOBILE);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.LED);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
		addTestType(TestTypes.TestType.HOME_BUTTON);
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
		// This is the only removal among these constructors. It runs after super(...), so it acts
		// on whatever the parent constructor registered. None of the later adds put MICROPHONE_1
		// back.
		removeTestType(TestTypes.TestType.MICROPHONE_1);
		addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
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
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "Samsung";
	}

	@Override
	public String getCommercialName()
	{
		return "Galaxy Mega 2";
	}

	@Override
	public boolean doesSoftkeyBacklightRequiresScreenTouch()
	{
		return true;
	}

	@Override
	public String getPath() {
		return "samsung_galaxy_mega_2";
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
	 * Replaces the inherited LED off time with 0 ms; the LED test itself is registered in the
	 * constructor.
	 */
	@Override
	public int getLedOffMS()
	{
		return 0;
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

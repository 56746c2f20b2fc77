/*
 * Describes the Galaxy Light phone. The constructor registers twenty-one tests, including
 * menu-button, softkey-backlight and magnetometer checks, plus one T-Mobile model number. Beside
 * the fixed names, path and read locations, it overrides the magnetic interference threshold and
 * the softkey backlight screen-touch flag, both tied by name to tests it registers.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyLightDeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String TMOBILE = "SGH-T399";
	
	public SamsungGalaxyLightDeviceDescriptor(DeviceDescriptor parentDeviceDescriptor, Context context)
	{
		super(parentDeviceDescriptor, context);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.HOME_BUTTON);
		addTestType(TestTypes.TestType.MENU_BUTTON);
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
		addTestType(TestTypes.TestType.MICROPHONE_2);
		addTestType(TestTypes.TestType.FIND_MY_MOBILE);
		addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.NFC);
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "Samsung";
	}

	@Override
	public String getCommercialName()
	{
		return "Galaxy Light";
	}

	/**
	 * The int literal 250 widens to the float 250.0f, which replaces the inherited threshold for
	 * this model only.
	 */
	@Override
	public float getMagneticInterferenceThreshold()
	{
		return 250;
	}

	/**
	 * Returns true here; the Mega, Mega 2 and Note 10.1 2014 descriptors return the same.
	 */
	@Override
	public boolean doesSoftkeyBacklightRequiresScreenTouch()
	{
		return true;
	}
	
	@Override
	public String getPath()
	{
		return "samsung_galaxy_light";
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
	 * Fixed at true for this model, as in the J7, J7 Prime, Mega and Mega 2 descriptors.
	 */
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

/*
 * Describes the Galaxy J7 phone to the diagnostics framework. The constructor fills the inherited
 * test list and the modelNumbers collection after the parent constructor has run: it registers the
 * tests this model takes part in and the two carrier model numbers it is known under. The
 * overrides give fixed answers about the name, the storage path, where version information is read
 * from, and hardware quirks.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyJ7DeviceDescriptor extends PhoneDeviceDescriptor
{
    public static final String METROPCS = "SM-J700T1";
    public static final String TMOBILE = "SM-J700T";
	public SamsungGalaxyJ7DeviceDescriptor(DeviceDescriptor parentDeviceDescriptor, Context context)
	{
		// This call must come first, because the addTestType calls and modelNumbers additions
		// below work on state the parent constructor has set up.
		super(parentDeviceDescriptor, context);
		addTestType(TestTypes.TestType.FIND_MY_MOBILE);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.MICROPHONE_2);
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.HOME_BUTTON);
		addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.VOICE_RECOGNITION);
		addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.NFC);
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));

	}

	@Override
	public String getDeviceManufacturer()
	{
		return "Samsung";
	}

	@Override
	public String getCommercialName()
	{
		return "Galaxy J7";
	}

	@Override
	public String getPath()
	{
		return "samsung_galaxy_j7";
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

/*
 * Describes a carrier-sold LG handset to the diagnostics framework. After super() builds the
 * parent's test list, the constructor removes the plain microphone test and adds two loopback
 * tests. It also adds infrared, storage, sensors, NFC, radios, cameras and flash. It then
 * registers three carrier model numbers as supported. The overrides are fixed answers about
 * navigation bar, key placement, camera autofocus, asset path and version-string property keys.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the curved G Flex. Its volume keys are on the back; it takes no SD card.
 */
public class LgGFlexDeviceDescriptor extends PhoneDeviceDescriptor
{
	/**
	 * Three carrier variants. The Sprint string keeps its hyphen, unlike the G Flex2's Sprint
	 * string.
	 */
	public static final String TMOBILE = "LG-D959";
	public static final String ATT     = "LG-D950";
	public static final String SPRINT  = "LG-LS995";

	public LgGFlexDeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		this.addTestType(TestTypes.TestType.INFRARED);
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.LED);
		// Runs after super(), so the parent's microphone test is gone before the loopback pair
		// below is added.
		this.removeTestType(TestTypes.TestType.MICROPHONE_1);
		this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		// No SD_CARD is added after the loopback tests. Otherwise the test types added match the G
		// Flex2 list.
		this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.LIGHT_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		this.addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
		this.addTestType(TestTypes.TestType.MOTION_SENSORS);
		this.addTestType(TestTypes.TestType.NFC);
		this.addTestType(TestTypes.TestType.WIFI);
		this.addTestType(TestTypes.TestType.BLUETOOTH);
		this.addTestType(TestTypes.TestType.CONNECTIVITY);
		this.addTestType(TestTypes.TestType.BACK_CAMERA);
		this.addTestType(TestTypes.TestType.FRONT_CAMERA);
		this.addTestType(TestTypes.TestType.FLASH);

		this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "G Flex";
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "LGE";
	}

	@Override
	public boolean hasNavigationBar()
	{
		return true;
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition()
	{
		// Volume keys on the back, the same as the G Flex2.
		return VolumeButtonsPosition.BACK;
	}

	@Override
	public boolean skipFrontCameraAutoFocus()
	{
		return true;
	}

	@Override
	public String getPath()
	{
		// Asset directory for this model below the assets root.
		return "lg_g_flex";
	}

	@Override
	public String getBasebandVersionReadLocation()
	{
		return "gsm.version.baseband";
	}

	@Override
	public String getBuildNumberReadLocation()
	{
		return "ro.build.display.id";
	}

	@Override
	public String getSoftwareVersionReadLocation()
	{
		// LG software-version property. The software number below returns null.
		return "ro.lge.swversion";
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}
}

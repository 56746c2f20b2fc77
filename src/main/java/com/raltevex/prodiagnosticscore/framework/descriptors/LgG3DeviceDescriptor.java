/*
 * Describes the LG G3 phone across four carrier model numbers. The constructor replaces the plain
 * first-microphone test with loopback tests and adds storage, back-cover, sensor, radio and camera
 * tests, and each override returns a constant. Unlike the G2 descriptor, it has no per-model test
 * and no display height or audio overrides, so those answers come from PhoneDeviceDescriptor.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class LgG3DeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String TMOBILE = "LG-D851";
	public static final String ATT     = "LG-D850";
	public static final String VERIZON = "VS985 4G";
	public static final String USC     = "LGUS990";

	public LgG3DeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		this.addTestType(TestTypes.TestType.INFRARED);
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.LED);
		// MICROPHONE_1 is dropped before the loopback tests are added, so the two microphone
		// loopback tests take its place.
		this.removeTestType(TestTypes.TestType.MICROPHONE_1);
		this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		// REMOVE_BACK_COVER is added alongside SD_CARD and NFC, in line with
		// doesNfcRequiresBackCover and hasRemovableBattery returning true below.
		this.addTestType(TestTypes.TestType.REMOVE_BACK_COVER);
		this.addTestType(TestTypes.TestType.SD_CARD);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.LIGHT_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		this.addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
		this.addTestType(TestTypes.TestType.MOTION_SENSORS);
		// PRESSURE_SENSOR appears in this descriptor but not in the G2 or G3 Vigor lists.
		this.addTestType(TestTypes.TestType.PRESSURE_SENSOR);
		this.addTestType(TestTypes.TestType.NFC);
		this.addTestType(TestTypes.TestType.WIFI);
		this.addTestType(TestTypes.TestType.BLUETOOTH);
		this.addTestType(TestTypes.TestType.CONNECTIVITY);
		this.addTestType(TestTypes.TestType.BACK_CAMERA);
		this.addTestType(TestTypes.TestType.FRONT_CAMERA);
		this.addTestType(TestTypes.TestType.FLASH);

		this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, DeviceDescriptor.ModelSupport.SUPPORTED));
		// Four entries, each marked SUPPORTED; LGUS990 is the one registered under Carriers.USC.
		this.modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "G3";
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
	public int[] getBrightnessSteps()
	{
		// The same four ascending levels from 1 to 100 as the G2.
		return new int[] {1, 33, 66, 100};
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition()
	{
		return VolumeButtonsPosition.BACK;
	}

	@Override
	public boolean doesNfcRequiresBackCover()
	{
		return true;
	}

	@Override
	public boolean hasRemovableBattery()
	{
		return true;
	}

	@Override
	public String getPath()
	{
		return "lg_g3";
	}

	@Override
	public String getBasebandVersionReadLocation()
	{
		// Baseband and build number use common Android property keys and the software version uses
		// an LG-specific key; the software number has none.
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
		return "ro.lge.swversion";
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}

	@Override
	public boolean skipFrontCameraAutoFocus()
	{
		// True, so front camera autofocus is skipped for this model.
		return true;
	}
}

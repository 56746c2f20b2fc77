/*
 * Describes the LG-H443 phone, registered under Carriers.ATT. The constructor swaps the plain
 * first-microphone test for loopback tests, adds sensor, radio and camera tests, and registers one
 * model number. The overrides return fixed hardware facts and property keys.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class LgEscape2DeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String ATT = "LG-H443";

	public LgEscape2DeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		// The removal comes before the loopback variants are added, so MICROPHONE_1 is left out
		// and MICROPHONE_1_LOOPBACK and MICROPHONE_2_LOOPBACK take its place.
		this.removeTestType(TestTypes.TestType.MICROPHONE_1);
		this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		this.addTestType(TestTypes.TestType.SD_CARD);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		this.addTestType(TestTypes.TestType.NFC);
		this.addTestType(TestTypes.TestType.WIFI);
		this.addTestType(TestTypes.TestType.BLUETOOTH);
		this.addTestType(TestTypes.TestType.CONNECTIVITY);
		this.addTestType(TestTypes.TestType.BACK_CAMERA);
		this.addTestType(TestTypes.TestType.FRONT_CAMERA);
		this.addTestType(TestTypes.TestType.FLASH);

		modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "Escape 2";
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
		return VolumeButtonsPosition.BACK;
	}

	/**
	 * True, so NFC testing on this model is flagged as needing the back cover.
	 */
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
		return "lg_escape2";
	}

	@Override
	public String getBasebandVersionReadLocation()
	{
		// The three keys read the baseband, the build display id and an LG-specific software
		// version; the software number has no key and returns null.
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
		// True, so the front camera test is told to skip autofocus on this model.
		return true;
	}
}

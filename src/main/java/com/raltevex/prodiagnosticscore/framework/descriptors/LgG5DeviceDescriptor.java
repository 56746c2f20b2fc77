/*
 * Describes a carrier-sold LG handset to the diagnostics framework. After super() builds the
 * parent's default list, the constructor swaps the plain microphone test for two loopback tests.
 * It adds infrared, sensors, radios, two back cameras, flash and a fingerprint step, then
 * registers five carrier model numbers as supported. The overrides answer fixed questions about
 * layout, assets and the system properties that hold version strings. Values not overridden come
 * from the parent chain given to the constructor.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the G5. It has a fingerprint reader, a second back camera and a removable
 * battery; its volume keys are on the left.
 */
public class LgG5DeviceDescriptor extends PhoneDeviceDescriptor
{
	/**
	 * Carrier model strings, each registered once in the constructor with its matching carrier
	 * tag.
	 */
	public static final String TMOBILE = "LG-H830";
	public static final String ATT     = "LG-H820";
	public static final String VERIZON = "VS987";
	public static final String SPRINT  = "LGLS992";
	public static final String USC     = "LGUS992";

	public LgG5DeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		this.addTestType(TestTypes.TestType.INFRARED);
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.LED);
		// Called after super() so it acts on the inherited list; the loopback tests on the next
		// two lines replace it.
		this.removeTestType(TestTypes.TestType.MICROPHONE_1);
		this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		this.addTestType(TestTypes.TestType.SD_CARD);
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
		// With FINGERPRINT below, this is what the list adds over the G4 list. Unlike the G4, it
		// has no back-cover step and no doesNfcRequiresBackCover override.
		this.addTestType(TestTypes.TestType.BACK_CAMERA_2);
		this.addTestType(TestTypes.TestType.FRONT_CAMERA);
		this.addTestType(TestTypes.TestType.FLASH);
		this.addTestType(TestTypes.TestType.FINGERPRINT);

		this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "G5";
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
		// Left side here, where the G4 and both G Flex descriptors return BACK.
		return VolumeButtonsPosition.LEFT;
	}

	@Override
	public boolean hasRemovableBattery()
	{
		return true;
	}

	@Override
	public boolean skipFrontCameraAutoFocus()
	{
		return true;
	}

	@Override
	public String getPath()
	{
		// Asset directory name for this model below the assets root.
		return "lg_g5";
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
		// Same LG property key as the other LG descriptors. The software number has no key here,
		// so the method below returns null.
		return "ro.lge.swversion";
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}
}

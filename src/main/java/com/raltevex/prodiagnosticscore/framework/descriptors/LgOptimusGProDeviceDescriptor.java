/*
 * Describes an AT&T LG handset to the diagnostics framework. After super() builds the parent's
 * list, the constructor combines two patterns seen in the other LG descriptors. It swaps the
 * microphone test for two loopback tests, as the G series does, and adds back, home and menu key
 * tests with a key-backlight step, as the Optimus F models do. It also adds infrared, sensors,
 * NFC, radios, cameras and flash. It then registers one model number as supported.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the AT&T Optimus G Pro. It has a home key between back and menu keys, and a
 * removable battery.
 */
public class LgOptimusGProDeviceDescriptor extends PhoneDeviceDescriptor
{
	/**
	 * The single carrier model string, registered as supported at the end of the constructor.
	 */
	public static final String ATT = "LG-E980";

	public LgOptimusGProDeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		this.addTestType(TestTypes.TestType.INFRARED);
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.LED);
		// Runs after super(), so the inherited microphone test is removed before the loopback pair
		// is added.
		this.removeTestType(TestTypes.TestType.MICROPHONE_1);
		this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		this.addTestType(TestTypes.TestType.SD_CARD);
		// Key and backlight tests. Unlike the Optimus F3Q and F6, this class does not override
		// doesSoftkeyBacklightRequiresScreenTouch, so that answer comes from the parent class.
		this.addTestType(TestTypes.TestType.BACK_BUTTON);
		this.addTestType(TestTypes.TestType.HOME_BUTTON);
		this.addTestType(TestTypes.TestType.MENU_BUTTON);
		this.addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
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

		this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "Optimus G Pro";
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "LGE";
	}

	@Override
	public boolean hasRemovableBattery()
	{
		return true;
	}

	@Override
	public boolean skipFrontCameraAutoFocus()
	{
		// Answers true, as the G series does, so front-camera autofocus is skipped for this model.
		return true;
	}

	@Override
	public String getPath()
	{
		// Asset directory for this model below the assets root.
		return "lg_optimus_g_pro";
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

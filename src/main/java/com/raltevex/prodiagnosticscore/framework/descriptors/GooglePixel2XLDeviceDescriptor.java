/*
 * Describes the larger sibling of the 2700-capacity model above to the diagnostics framework. Its
 * test adjustments, property keys and volume-button side are the same as that descriptor's. It
 * differs only in its display name, model string, storage path and battery capacity. As there, the
 * constructor edits the test set the base descriptor built and then records one unlocked,
 * supported model number.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class GooglePixel2XLDeviceDescriptor extends PhoneDeviceDescriptor
{

	public static final String UNLOCKED = "Pixel 2 XL";

	/**
	 * Constructor
	 *
	 * @param descriptor the device descriptor
	 * @param context the context which the device will belong to
	 */
	public GooglePixel2XLDeviceDescriptor(DeviceDescriptor descriptor, Context context)
	{
		// The base setup must finish before the test list is edited, since each later call changes
		// the set the superclass produced.
		super (descriptor, context);

		addTestType(TestType.FIND_MY_MOBILE);

		addTestType(TestType.FINGERPRINT);

		addTestType(TestType.INTERNAL_STORAGE);
		addTestType(TestType.LED);
		addTestType(TestType.VOICE_RECOGNITION);

		addTestType(TestType.MICROPHONE_1);
		addTestType(TestType.MICROPHONE_2);
		// Headset tests are removed after the microphone tests are added; the final set has no
		// headset checks.
		removeTestType(TestType.HEADSET);
		removeTestType(TestType.HEADSET_MEDIA_BUTTON);
		removeTestType(TestType.HEADSET_VOLUME_BUTTON);

		addTestType(TestType.ACCELEROMETER_SENSOR);
		addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestType.MAGNETOMETER_SENSOR);
		addTestType(TestType.LIGHT_SENSOR);
		addTestType(TestType.PROXIMITY_SENSOR);
		addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
		addTestType(TestType.GYROSCOPE_SENSOR);
		addTestType(TestType.MOTION_SENSORS);

		addTestType(TestType.PRESSURE_SENSOR);

		addTestType(TestType.NFC);
		addTestType(TestType.WIFI);
		addTestType(TestType.BLUETOOTH);
		addTestType(TestType.CONNECTIVITY);
		addTestType(TestType.BACK_CAMERA);
		addTestType(TestType.FRONT_CAMERA);
		addTestType(TestType.FLASH);
		addTestType(TestType.FINGERPRINT);

		addTestType(TestType.OTG);

		addTestType(TestType.ACTIVE_EDGE_SENSOR);


		// The model number entry reuses the UNLOCKED constant, so changing that constant changes
		// the entry as well.
		modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName() {
		return "Pixel 2 XL";
	}

	@Override
	public String getDeviceManufacturer() {return "Google";}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition() {
		return VolumeButtonsPosition.RIGHT;
	}

	@Override
	public String getBuildNumberReadLocation() {
		// The build number is read from ro.build.display.id, as in the 2700-capacity descriptor,
		// rather than from ro.build.description as the other descriptors here do.
		return "ro.build.display.id";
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
	public String getBasebandVersionReadLocation()
	{
		return "gsm.version.baseband";
	}

	@Override
	public String getPath()
	{
		return "google_pixel_2_xl";
	}

	@Override
	public int getBatteryCapacity()
	{
		// Fixed capacity value, 3520 against 2700 for the smaller model.
		return 3520;
	}
}

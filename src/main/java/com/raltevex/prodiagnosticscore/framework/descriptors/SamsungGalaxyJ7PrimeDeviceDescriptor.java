/*
 * Describes the Galaxy J7 Prime phone. The constructor registers the same eighteen tests, in the
 * same order, as the Galaxy J7 descriptor, plus a single T-Mobile model number. Beyond the name,
 * path and model number, only getHeadsetPosition differs from that descriptor's answers.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyJ7PrimeDeviceDescriptor extends PhoneDeviceDescriptor
{
    public static final String TMOBILE = "SM-J727T";
    public SamsungGalaxyJ7PrimeDeviceDescriptor(DeviceDescriptor parentDeviceDescriptor, Context context)
	{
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

		// There is only one carrier entry, so unlike the Galaxy J7 no METROPCS model string is
		// listed here.
		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
	}

    /**
     * Overridden here, while the Galaxy J7 descriptor keeps the inherited headset position.
     */
    @Override
	public HeadsetPosition getHeadsetPosition()
	{
		return HeadsetPosition.BOTTOM;
	}
	@Override
	public String getDeviceManufacturer()
	{
		return "Samsung";
	}

	@Override
	public String getCommercialName()
	{
		return "Galaxy J7 Prime";
	}

	@Override
	public String getPath()
	{
		return "samsung_galaxy_j7_prime";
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
		// Android system property that holds the displayed build ID; the baseband value comes from
		// the gsm.version.baseband property below.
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

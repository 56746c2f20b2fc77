/*
 * Describes one phone model for the diagnostics framework. The constructor adjusts the test set
 * inherited from PhoneDeviceDescriptor and registers the C6740 model number. The overrides answer
 * fixed facts such as names, a storage path and where version strings are read. Every answer is a
 * constant, so the descriptor keeps no state beyond what its parent holds.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class KyoceraHydroWaveDeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String TMOBILE = "C6740";

	public KyoceraHydroWaveDeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		// These calls run after super(...), so they change the parent's starting test set;
		// HEADSET_VOLUME_BUTTON is the one type taken out.
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.MICROPHONE_2);
		this.addTestType(TestTypes.TestType.SD_CARD);
		this.removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		this.addTestType(TestTypes.TestType.LIGHT_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		this.addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		this.addTestType(TestTypes.TestType.WIFI);
		this.addTestType(TestTypes.TestType.BLUETOOTH);
		this.addTestType(TestTypes.TestType.CONNECTIVITY);
		this.addTestType(TestTypes.TestType.BACK_CAMERA);
		this.addTestType(TestTypes.TestType.FRONT_CAMERA);
		this.addTestType(TestTypes.TestType.FLASH);

		// The C6740 entry is registered with Carriers.UNKNOWN and marked SUPPORTED.
		this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.UNKNOWN, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "Hydro Wave";
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "Kyocera";
	}

	@Override
	public boolean hasNavigationBar()
	{
		return true;
	}

	@Override
	public boolean shouldRestartAfterSimCardInsert()
	{
		return true;
	}

	@Override
	public String getPath()
	{
		return "kyocera_hydro_wave";
	}

	@Override
	public String getBasebandVersionReadLocation()
	{
		// Baseband and software version share the key ro.build.swversion, so both report the same
		// read value.
		return "ro.build.swversion";
	}

	@Override
	public String getBuildNumberReadLocation()
	{
		// Null here and in getSoftwareNumberReadLocation, so no read location is given for these
		// two values.
		return null;
	}

	@Override
	public String getSoftwareVersionReadLocation()
	{
		return "ro.build.swversion";
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}
}

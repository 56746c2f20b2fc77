/*
 * Describes the LG-D725 phone, registered under Carriers.ATT. The constructor adapts the inherited
 * test set and adds one model number. The overrides give fixed hardware facts, a 1280 display
 * height fallback for older Android releases, and a red-only LED test. The LED instructions come
 * from a string resource read through the ProDiagnosticsCore singleton, so that instance must
 * exist when getLedInstructions is called.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class LgG3VigorDeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String ATT = "LG-D725";

	public LgG3VigorDeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		// This is the G3 set minus the back-cover, light, gyroscope, motion and pressure tests;
		// MICROPHONE_1 again gives way to the loopback pair.
		this.addTestType(TestTypes.TestType.INFRARED);
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.LED);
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

		this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "G3 Vigor";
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

	@Override
	public boolean hasRemovableBattery()
	{
		return true;
	}

	@Override
	public String getPath()
	{
		return "lg_g3_vigor";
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
		return "ro.lge.swversion";
	}

	@Override
	@SuppressLint("NewApi")
	public int getDisplayHeight()
	{
		// The parent height is used on API 17 or later and 1280 is returned on API 16 or below;
		// the SuppressLint covers the guarded parent call.
		if (Build.VERSION.SDK_INT >= 17) {
			return super.getDisplayHeight();
		} else {
			// Fixed height below API level 17
			return 1280;
		}
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}

	@Override
	public boolean skipFrontCameraAutoFocus()
	{
		return true;
	}

	@Override
	public String getLedInstructions()
	{
		// The red instructions match getLedColors, which offers red only.
		return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red);
	}

	@Override
	public List<Integer> getLedColors()
	{
		// A new one-element list holding Color.RED is built on each call, so callers can change it
		// without affecting later calls.
		List<Integer> ledColors = new ArrayList<Integer>();
		ledColors.add(Color.RED);
		return ledColors;
	}
}

/*
 * Describes the LG G2 phone across four carrier model numbers. The constructor tailors the
 * inherited test set, including one test given only to the LG-D800 unit. The overrides give fixed
 * hardware facts, audio and USB settings, and a display height fallback for older Android
 * releases. One method reads a string resource through the ProDiagnosticsCore singleton, so that
 * instance must exist before it is called.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class LgG2DeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String  TMOBILE = "LG-D801";
	public static final String  ATT     = "LG-D800";
	public static final String  VERIZON = "VS980 4G";
	public static final String  SPRINT  = "LG-LS980";

	public LgG2DeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);

		this.addTestType(TestTypes.TestType.BACK_LED_RING);
		this.addTestType(TestTypes.TestType.INFRARED);
		this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		this.addTestType(TestTypes.TestType.LED);
		this.removeTestType(TestTypes.TestType.MICROPHONE_1);
		this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
		this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
		// This check runs inside the constructor after super(...), so getModelNumber must already
		// give the device's model here. Only LG-D800 gets MICROPHONE_3_LOOPBACK; LG-D801, for
		// example, does not.
		if (getModelNumber().equals(ATT)) {
			this.addTestType(TestTypes.TestType.MICROPHONE_3_LOOPBACK);
		}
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

		// Each of the four constants is paired with its carrier and marked SUPPORTED.
		this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, DeviceDescriptor.ModelSupport.SUPPORTED));
		this.modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, DeviceDescriptor.ModelSupport.SUPPORTED));
	}

	@Override
	public String getCommercialName()
	{
		return "G2";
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
		// Four ascending levels from 1 to 100 replace the parent's brightness steps.
		return new int[] {1, 33, 66, 100};
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition()
	{
		return VolumeButtonsPosition.BACK;
	}

	@Override
	public String getPath()
	{
		return "lg_g2";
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
		// SuppressLint("NewApi") covers the parent call, which is made only on API 17 or later; on
		// API 16 the branch skips it and returns 1920.
		if (Build.VERSION.SDK_INT >= 17) {
			return super.getDisplayHeight();
		} else {
			// Fixed height below API level 17
			return 1920;
		}
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}

	@Override
	public int getMaximumLoudSpeakerVolumeLevel()
	{
		// A fixed cap of 70 is reported in place of the parent's value.
		return 70;
	}

	@Override
	public boolean skipFrontCameraAutoFocus()
	{
		return true;
	}

	@Override
	public int getRecordAudioMode(int microphoneNumber)
	{
		// Microphone 1 gets mode 0 and any other number gets 2, so 2, 3 or even 0 all give mode 2.
		if (microphoneNumber == 1) {
			return 0;
		} else {
			return 2;
		}
	}

    @Override
    public boolean hasAudioRoutingDelay() {
        return true;
    }

	@Override
	public boolean verifyUsbStateIntent() {
		return true;
	}

	@Override
	public int getUsbMaximumRefreshTime() {
		// Paired with verifyUsbStateIntent returning true, the USB refresh limit is fixed at 5000.
		return 5000;
	}

	@Override
	public int getTertiaryMicrophonePosition()
	{
	   // Returns a resource id, not text, while the next method resolves the loudspeaker string
	   // itself through the application context.
	   return R.string.back;
	}

	@Override
	public String getTertiaryMicrophoneLoopbackOutput() {
	   return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.loudspeaker);
	}
}

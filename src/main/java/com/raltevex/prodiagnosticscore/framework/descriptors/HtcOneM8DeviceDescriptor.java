/*
 * Describes one phone model for the diagnostics framework: the constructor picks the test types,
 * including an HTC manual secondary back camera test and a pressure sensor test, and registers
 * four carrier model numbers, of which only T-Mobile is supported. The overrides report dual
 * flash, a navigation bar, skipped front camera autofocus and an LED test that needs USB unplugged
 * and checks a single green color. getModelNumber reads a system property through the
 * ProDiagnosticsCore singleton on each call and falls back to the inherited lookup if the read
 * throws.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class HtcOneM8DeviceDescriptor extends PhoneDeviceDescriptor {
	

	public static final String TMOBILE = "0P6B13000";
	public static final String ATT = "0P6B12000";
	public static final String SPRINT = "0P6B70000";
	public static final String VERIZON = "0P6B20000";

	public HtcOneM8DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
		// The superclass constructor must run first so that the test set and modelNumbers list
		// used below exist.
		super(descriptor, context);
		
		addTestType(TestTypes.TestType.AUDIO_STEREO);
		addTestType(TestTypes.TestType.INFRARED);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE); 
		addTestType(TestTypes.TestType.LED);
		addTestType(TestTypes.TestType.MOBILE_HD_LINK);
		
		addTestType(TestTypes.TestType.SD_CARD);
		
		addTestType(TestTypes.TestType.SECONDARY_BACK_CAMERA_HTC_MANUAL);
		
		addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL); 
		
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
		addTestType(TestTypes.TestType.MOTION_SENSORS);

		addTestType(TestTypes.TestType.PRESSURE_SENSOR);
		
		addTestType(TestTypes.TestType.NFC);

		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
	
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		
		// TMOBILE is the only SUPPORTED entry; ATT, VERIZON and SPRINT are registered as
		// IN_DEVELOPMENT, in that order after T-Mobile.
		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
		modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.IN_DEVELOPMENT));
		modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.IN_DEVELOPMENT));
		modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.IN_DEVELOPMENT));
		
	}
	
	@Override
	public boolean doesLedRequiresUsbUnplug() {
		return true;
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition() {
		return VolumeButtonsPosition.RIGHT;
	}

	@Override
	public boolean hasNavigationBar() {
		return true;
	}

	@Override
	public boolean skipFrontCameraAutoFocus() {
		return true;
	}
	
	@Override
	public boolean isDualFlash() {
		return true;
	}
	
	@Override
	public String getLedInstructions() {
		// The instruction text names green, matching the single color returned by getLedColors.
		return ProDiagnosticsCore.getInstance().getApplicationContext().getResources()
				.getString(R.string.led_test_initial_instructions_green);
	}
	
	@Override
	public List<Integer> getLedColors() {
		// A fresh list is created on every call, so callers cannot change what later calls return.
		List<Integer> list = new ArrayList<Integer>();
		// opaque green (0xFF00FF00)
		list.add(Integer.valueOf(-16711936));
		return list;
	}

	
	@Override
	public String getCommercialName() {
		return "HTC One M8";
	}
	
	@Override
	public boolean hasChargeLedToVerify() {
		return true;
	}
	
	
	@Override
	public int getMinimumBacklightChangeDelay() {
		// The delay is the same 1750 used by HtcOneDeviceDescriptor, and larger than the 1000 used
		// by the Desire 610.
		return 1750;
	}
	
	@Override
	public String getModelNumber() {
		try {
			// Any Exception raised while reading the property falls through to the superclass
			// lookup; a null returned without an exception is passed on.
			return ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
		} catch(Exception e) {
			// fall back
		}
		return super.getModelNumber();
	}
	
	
	
	@Override
	public String getSoftwareNumberReadLocation() {
		return "ro.product.version";
	}

	@Override
	public String getSoftwareVersionReadLocation() {
		// No property key is given for the software version, unlike the software number read from
		// ro.product.version.
		return null;
	}

	@Override
	public String getDeviceManufacturer() {
		return "HTC";
	}

	@Override
	public String getPath() {
		return "htc_one_m8";
	}

	@Override
	public String getBuildNumberReadLocation() {
		return "ro.build.description";
	}

	@Override
	public String getBasebandVersionReadLocation() {
		 return "gsm.version.baseband";

	}
}

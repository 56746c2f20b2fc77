/*
 * Describes one phone model across four carriers, each registered in the constructor as supported
 * together with a broad set of sensor, button, camera and LED tests. Several answers depend on the
 * API level, with 17 as the dividing line: display height, camera picture cap and USB intent
 * checks. Others depend on the model number, read again from a system property on each call: the
 * commercial name, whether the SIM test uses an intent, and whether the SIM is embedded. The LED
 * test needs USB unplugged, and getUsbPluggedLedInstructions supplies the matching instructions.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class HtcOneDeviceDescriptor extends PhoneDeviceDescriptor {
	
	/**
	 * These constants are both registered in the constructor and compared against getModelNumber()
	 * in getCommercialName, useIntentForSimCardTest and hasEmbeddedSim, so changing one affects
	 * both uses.
	 */
	public static final String TMOBILE = "PN0713000";
	public static final String ATT = "PN0712000";
	public static final String SPRINT = "PN0720000";
	public static final String VERIZON = "PN0731000";

	public HtcOneDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
		super(descriptor, context);
		
		addTestType(TestTypes.TestType.AUDIO_STEREO);
		addTestType(TestTypes.TestType.INFRARED);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE); 
		addTestType(TestTypes.TestType.LED);
		addTestType(TestTypes.TestType.MOBILE_HD_LINK);
		
		addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL); 
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.HOME_BUTTON);

		addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
		addTestType(TestTypes.TestType.CAMERA_PURPLE_HUE);
		
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
		addTestType(TestTypes.TestType.MOTION_SENSORS);
		addTestType(TestTypes.TestType.NFC);

		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
		
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		
		// All four carrier entries are SUPPORTED and are appended in the order T-Mobile, AT&T,
		// Sprint, Verizon.
		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
		modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
		modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
		modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
	}
	
	@Override
	public boolean doesLedRequiresUsbUnplug() {
		return true;
	}
	
	@Override
	public String getUsbPluggedLedInstructions() {
		return ProDiagnosticsCore.getInstance().getApplicationContext().getResources()
				.getString(R.string.htc_one_usb_plugged_led_instructions);
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition() {
		return VolumeButtonsPosition.RIGHT;
	}

	@Override
	public boolean hasNavigationBar() {
		return false;
	}

	@Override
	@SuppressLint("NewApi")
	public int getDisplayHeight() {
		// On API 17 and above the inherited height is used; on API 16, for example, the method
		// returns 1920 without consulting the superclass.
		if(Build.VERSION.SDK_INT >= 17) {
			return super.getDisplayHeight();
		}
		// fixed height below API 17
		return 1920;
	}

	@Override
	public int getMinimumBacklightChangeDelay() {
		return 1750;
	}

	@Override
	public boolean verifyUsbStateIntent() {
		// True only below API 17, so API 16 gives true and API 17 gives false, the same threshold
		// that getDisplayHeight and getMaximumCameraPictureSize use.
		return Build.VERSION.SDK_INT < 17;
	}
	
	@Override
	public Camera.Size getMaximumCameraPictureSize(Camera camera) {
		// API 17 and above: no limit; below: cap at 1080x1920
		if(Build.VERSION.SDK_INT >= 17) {
			// Integer.MAX_VALUE in both dimensions makes the cap as large as an int allows.
			return camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
		} else {
		return camera.new Size(1080, 1920);
		}
	}
	
	@Override
	public boolean isMediaPlayerLooping() {
		return false;
	}
	
	@Override
	public String getLedInstructions() {
		return ProDiagnosticsCore.getInstance().getApplicationContext().getResources()
				.getString(R.string.led_test_initial_instructions_green);
	}
	
	@Override
	public List<Integer> getLedColors() {
		List<Integer> list = new ArrayList<Integer>();
		// opaque green (0xFF00FF00)
		list.add(Integer.valueOf(-16711936));
		return list;
	}
	
	@Override
	public String getCommercialName() {
		// The model number is read again on every call: PN0713000 (TMOBILE) returns Build.MODEL,
		// and every other value, including the other three carrier constants, returns "HTC One".
		if(getModelNumber().equals(TMOBILE)) {
			return Build.MODEL;
		}
		return "HTC One";
	}
	

	@Override
	public boolean useIntentForSimCardTest() {
		// Only the SPRINT model number yields true; the other three registered carriers yield
		// false.
		if(getModelNumber().equals(SPRINT)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasEmbeddedSim() {
		// SPRINT or VERIZON yields true; when the first comparison fails, getModelNumber is called
		// a second time, which reads the property again.
		if(getModelNumber().equals(SPRINT) || getModelNumber().equals(VERIZON)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasChargeLedToVerify() {
		return true;
	}
	
	@Override
	public boolean isSoftkeyBacklightControlledByLightSensor() {
		return true;
	}
	
	@Override
	public String getModelNumber() {
		try {
			// Any Exception on the way to the property sends control to the superclass lookup; a
			// value returned without throwing is used as is by the comparisons above.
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
		return null;
	}

	@Override
	public String getDeviceManufacturer() {
		return "HTC";
	}

	@Override
	public String getPath() {
		return "htc_one";
	}

	@Override
	public String getBuildNumberReadLocation() {
		return "ro.build.description";
	}

	@Override
	public String getBasebandVersionReadLocation() {
		 return "gsm.version.baseband";

	}

	@Override
	public int getUsbMaximumRefreshTime() {
		// Replaces the inherited USB maximum refresh time with 1000.
		return 1000;
	}
}

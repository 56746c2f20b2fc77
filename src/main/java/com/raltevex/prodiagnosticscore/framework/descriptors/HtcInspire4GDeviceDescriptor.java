/*
 * Describes one phone model for the diagnostics framework: the constructor picks the test types,
 * including hardware button and LED tests, and registers one AT&T model number marked unsupported.
 * The overrides report a removable battery, cap camera pictures at 480 by 800, limit the LED test
 * to a single green color with matching instructions from app resources, and return null for the
 * software and build property keys. getModelNumber reads a property through the ProDiagnosticsCore
 * singleton on each call and uses the inherited lookup if that read throws.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.hardware.Camera;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class HtcInspire4GDeviceDescriptor extends PhoneDeviceDescriptor {

    public HtcInspire4GDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
		super(deviceDescriptor, context);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.LED);
		addTestType(TestTypes.TestType.MICROPHONE_2);
		addTestType(TestTypes.TestType.BACK_BUTTON);
		addTestType(TestTypes.TestType.HOME_BUTTON);
		addTestType(TestTypes.TestType.MENU_BUTTON);
		addTestType(TestTypes.TestType.SEARCH_BUTTON);
		addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FLASH);
		
		// The model number is written as a literal rather than a named constant, and it is the
		// only entry, with UNSUPPORTED status.
		modelNumbers.add(new ModelNumber("PD9812000", ModelNumber.Carriers.ATT, ModelSupport.UNSUPPORTED));
	}
    
	@Override
	public boolean hasRemovableBattery() {
		return true;
	}
	@Override
	public String getSoftwareNumberReadLocation() {
		return null;
	}

	@Override
	public String getSoftwareVersionReadLocation() {
		return null;
	}
	
	@Override
	public boolean verifyUsbStateIntent() {
		return true;
	}
	
	@Override
	public Camera.Size getMaximumCameraPictureSize(Camera camera) {
		// Size is an inner class of Camera, so it must be built through the camera passed in; that
		// argument must not be null. Width 480 and height 800 form the fixed cap for this model.
		return camera.new Size(480, 800);
	}
	
	@Override
	public String getLedInstructions() {
		// The instruction text names green, matching the single color in getLedColors below.
		return ProDiagnosticsCore.getInstance().getApplicationContext().getResources()
				.getString(R.string.led_test_initial_instructions_green);
	}
	
	@Override
	public List<Integer> getLedColors() {
		// A new list is built on every call, so a caller that changes it does not affect later
		// results.
		List<Integer> list = new ArrayList<Integer>();
		// opaque green (0xFF00FF00)
		list.add(Integer.valueOf(-16711936));
		return list;
	}

	@Override
	public String getModelNumber() {
		try {
			// Any Exception here falls through to the superclass lookup; a null returned without
			// an exception is not replaced.
			return ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
		} catch(Exception e) {
			// fall back
		}
		return super.getModelNumber();
	}

	@Override
	public String getPath() {
		return "htc_inspire_4g";
	}
	@Override
	public String getBuildNumberReadLocation() {
		// No property key is given for the build number, while the baseband version has one.
		return null;
	}
	@Override
	public String getBasebandVersionReadLocation() {
		return "gsm.version.baseband";
	}
	@Override
	public String getCommercialName() {
		return "Inspire 4G";
	}
	@Override
	public String getDeviceManufacturer() {
		return "HTC";
	}

}

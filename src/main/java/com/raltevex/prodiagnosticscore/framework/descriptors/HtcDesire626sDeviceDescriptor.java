/*
 * Describes one phone model for the diagnostics framework: the constructor picks the test types to
 * run and registers a single T-Mobile model number marked supported, and the overrides give fixed
 * hardware traits, a storage capacity of 8, system property keys and display names. getModelNumber
 * asks the ProDiagnosticsCore singleton for a property on every call and uses the inherited lookup
 * only if that read throws.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class HtcDesire626sDeviceDescriptor extends PhoneDeviceDescriptor {

	public static final String TMOBILE = "0PM911000";
	
	public HtcDesire626sDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
		// Test types are appended after the superclass constructor, which must already have set up
		// the collections that addTestType and modelNumbers use.
		super(deviceDescriptor, context);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		
		// The only model number this class registers; no other carrier is listed.
		modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition() {
		return VolumeButtonsPosition.RIGHT;
	}
	
	
	@Override
	public String getModelNumber() {
		try {
			// Any Exception thrown on the way to the property sends control to the superclass
			// lookup; a value returned without an exception, even null, is returned unchanged.
			return ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
		} catch(Exception e) {
			// fall back
		}
		return super.getModelNumber();
	}
	
	@Override
	public boolean hasNavigationBar() {
		return true;
	}

	
	@Override
	public int getStorageCapacity() {
		// Replaces the inherited storage capacity with the fixed figure 8.
		return 8;
	}

	@Override
	public boolean skipFrontCameraAutoFocus() {
		return true;
	}

	@Override
	public String getSoftwareNumberReadLocation() {
		return "ro.product.version";
	}

	@Override
	public String getSoftwareVersionReadLocation() {
		// Null here means no property key is given for the software version, unlike the software
		// number.
		return null;
	}

	@Override
	public String getDeviceManufacturer() {
		return "HTC";
	}

	@Override
	public String getCommercialName() {
		return "Desire 626s";
	}

	@Override
	public String getPath() {
		return "htc_desire_626s";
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

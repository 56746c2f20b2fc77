/*
 * Describes one phone model to the diagnostics framework: the constructor picks the test types to
 * run and registers one carrier model number with its support status, while the overrides return
 * fixed hardware traits, system property keys and display names. getModelNumber reads a property
 * through the ProDiagnosticsCore singleton on every call and falls back to the inherited lookup
 * only when that read throws.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class HtcDesire610DeviceDescriptor extends PhoneDeviceDescriptor {
	
	public static final String ATT = "0P9O11000";

	/**
	 * The superclass constructor runs first, so the inherited test set and the modelNumbers list
	 * already exist when entries are appended here.
	 */
	public HtcDesire610DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
		super(descriptor, context);
		addTestType(TestTypes.TestType.AUDIO_STEREO);
		addTestType(TestTypes.TestType.INTERNAL_STORAGE);
		addTestType(TestTypes.TestType.SD_CARD);
		addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL);
		
		addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
		addTestType(TestTypes.TestType.LIGHT_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
		addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
		
		addTestType(TestTypes.TestType.WIFI);
		addTestType(TestTypes.TestType.BLUETOOTH);
		addTestType(TestTypes.TestType.CONNECTIVITY);
		
		addTestType(TestTypes.TestType.BACK_CAMERA);
		addTestType(TestTypes.TestType.FRONT_CAMERA);
		addTestType(TestTypes.TestType.FLASH);

		
		// The only model number for this class: the ATT constant, tied to that carrier and marked
		// supported.
		modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition() {
		return VolumeButtonsPosition.RIGHT;
	}
	
	@Override
	public String getModelNumber() {
		try {
			// Any Exception from the singleton or the property read moves on to the superclass
			// lookup below; a null or empty value returned without an exception is passed through
			// as is.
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
	public boolean skipFrontCameraAutoFocus() {
		return true;
	}

	@Override
	public int getMinimumBacklightChangeDelay() {
		return 1000;
	}

	@Override
	public String getSoftwareNumberReadLocation() {
		return "ro.product.version";
	}

	@Override
	public String getSoftwareVersionReadLocation() {
		// Returning null gives no property key for the software version, while the software number
		// has one.
		return null;
	}

	@Override
	public String getDeviceManufacturer() {
		return "HTC";
	}

	@Override
	public String getCommercialName() {
		return "HTC Desire 610";
	}

	@Override
	public String getPath() {
		return "htc_desire_610";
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

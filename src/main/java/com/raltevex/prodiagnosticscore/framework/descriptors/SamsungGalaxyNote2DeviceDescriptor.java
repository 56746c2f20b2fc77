/*
 * Describes a phone model sold as four carrier variants. The constructor adds the supported test
 * types and registers each model string. Several overrides branch on getModelNumber(), so one
 * class answers differently per variant. The SPRINT variant gets its own resource path and reports
 * an embedded SIM, and the ATT variant records the main microphone from the camcorder source. The
 * softkey backlight answer depends on the platform API level, and the remaining overrides return
 * constants.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

public class SamsungGalaxyNote2DeviceDescriptor extends PhoneDeviceDescriptor {
	
	/**
	 * These strings are compared with equals against getModelNumber() in the branching overrides;
	 * a model string outside these four always takes the default branch.
	 */
	public static final String TMOBILE	= "SGH-T889";
	public static final String ATT 		= "SAMSUNG-SGH-I317";
	public static final String VERIZON 	= "SCH-I605";
	public static final String SPRINT 	= "SPH-L900";
	 
	 public SamsungGalaxyNote2DeviceDescriptor(DeviceDescriptor baseDescriptor, Context context) {
	        super(baseDescriptor, context);
	        
	        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
	        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
	        addTestType(TestTypes.TestType.LED);
	        addTestType(TestTypes.TestType.MOBILE_HD_LINK);
	        addTestType(TestTypes.TestType.SD_CARD);
	        addTestType(TestTypes.TestType.MICROPHONE_2);
	        addTestType(TestTypes.TestType.HOME_BUTTON);
	        addTestType(TestTypes.TestType.MENU_BUTTON);
	        addTestType(TestTypes.TestType.BACK_BUTTON);
	        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
	        addTestType(TestTypes.TestType.S_PEN);
	        
	        addTestType(TestTypes.TestType.FIND_MY_MOBILE);

	        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK); 
	        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
	        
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

	        // All four variants are registered as supported, each with its matching carrier.
	        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
	        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
	        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
	        modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
	 }
	 
	 @Override
	 public boolean skipFrontCameraAutoFocus() {
	     return true;
	 }

	 @Override
	 public String getDeviceManufacturer() {
	     return "Samsung";
	 }
	 
	 @Override
	 public String getCommercialName() {
	     return "Galaxy Note 2";
	 }

	 @Override
	 public String getPath() {
	     // Exact, case-sensitive match: "SPH-L900" gives samsung_galaxy_note_2_sprint, while the
	     // other three variants, or any unlisted model string, share samsung_galaxy_note_2.
	     if (getModelNumber().equals(SPRINT)) {
	    	 return "samsung_galaxy_note_2_sprint";
	     }
	     else {
	    	 return "samsung_galaxy_note_2";
	     }
	 }
	 
	 @Override
	 public int getMaximumLoudSpeakerVolumeLevel() {
		 return 70;
	 }
	    
	 @Override
	 public int getBackCameraSampleSize() {
		 return 4;
	 }

	 @Override
	 public boolean hasRemovableBattery() {
	     return true;
	 }
	 
	 @Override
	 public boolean hasEmbeddedSim() {
		 // True only for the SPRINT model string; every other model, listed or not, reports no
		 // embedded SIM.
		 if (getModelNumber().equals(SPRINT)) {
			 return true;
		 }
		 else {
			 return false;
		 }
	 }
	 
	 @Override
	 public RecordSource getMainMicrophoneRecordSource() {
		 // Only ATT switches to MediaRecorder.AudioSource.CAMCORDER; other models keep whatever
		 // source the parent descriptor chooses.
		 if (getModelNumber().equals(ATT)) {
			 return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
		 }
		 else {
			 return super.getMainMicrophoneRecordSource();
		 }
	 }
	 
	 @Override 
	 public boolean doesSoftkeyBacklightRequiresScreenTouch() {
		 // API level 18 and above always require a screen touch; below that, for example at level
		 // 17, the parent's answer is returned instead of false.
		 if (Build.VERSION.SDK_INT >= 18) {
			 return true;
		 }
		 else {
			 return super.doesSoftkeyBacklightRequiresScreenTouch();
		 }
	 }
	 
	 @Override
	 public boolean doesNfcRequiresBackCover() {
		 return true;
	 }
	 
	 @Override
	 public String getBuildNumberReadLocation() {
		 return "ro.build.display.id";
	 }
	 
	 @Override
	 public String getSoftwareVersionReadLocation() {
		 return null;
	 }
	 
	 @Override
	 public String getSoftwareNumberReadLocation() {
		 return null;
	 }
	 
	 @Override
	 public String getBasebandVersionReadLocation() {
		 return "gsm.version.baseband";
	 }
	 
	 
}

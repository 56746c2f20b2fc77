/*
 * Describes a device that no model-specific descriptor recognizes, taking its properties from the
 * running hardware and the superclass rather than from fixed values. The constructor probes the
 * display and keyboard configuration to extend the base test list and reads the model number, from
 * a system property on HTC devices. It also snapshots the superclass's layout values into fields
 * and sets the support level according to BuildConfigUtils.isWizard(). Getters return those
 * fields, and setters let callers overwrite them afterwards. isTestSupported chooses between a
 * centrally configured test list and the locally built one according to the support level.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.ConnectorLocation;
import com.raltevex.prodiagnosticscore.utils.PowerButtonPosition;

import java.util.ArrayList;
import java.util.List;

public class GenericDeviceDescriptor extends DeviceDescriptor {

	/**
	 * These are the test types consulted when the support level is UNSUPPORTED. The set is the
	 * inherited standard types plus the hardware-dependent ones the constructor detects, and it is
	 * filled once during construction.
	 */
	protected List<TestTypes.TestType> genericTestTypes = new ArrayList<TestTypes.TestType>();

	private DeviceType deviceType;
	private String deviceManufacturer;
	private String commercialName;
	private String modelNumber;
	private VolumeButtonsPosition volumeButtonsPosition;
	private int mainMicrophonePosition;
	private int secondaryMicrophonePosition;
	private int tertiaryMicrophonePosition;
	private ConnectorLocation connectorLocation;
	private PowerButtonPosition powerButtonPosition;
	private HeadsetPosition headsetPosition;
	private String path;

	public GenericDeviceDescriptor(DeviceDescriptor parent, Context context) {
		super(parent, context);
		//by default, it contains all the standard tests
		genericTestTypes.addAll(this.getTestTypes());

		// The keyboard and keypad checks both read the single Configuration.keyboard value, so at
		// most one of KEYBOARD and KEYPAD is added.
		if (hasHardwareKeyboard()) {
			genericTestTypes.add(TestTypes.TestType.KEYBOARD);
		}
		
		if (hasHardwareKeypad()) {
			genericTestTypes.add(TestTypes.TestType.KEYPAD);
		}

		// Navigation-button tests are added only when the core singleton exists and no on-screen
		// bar takes display space. API 19 and above gets TASK_MANAGER_BUTTON; lower levels get
		// MENU_BUTTON instead.
		if (null != ProDiagnosticsCore.getInstance() && hasHardwareNavigationKeys()) {
			genericTestTypes.add(TestTypes.TestType.BACK_BUTTON);
			genericTestTypes.add(TestTypes.TestType.HOME_BUTTON);
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				genericTestTypes.add(TestTypes.TestType.TASK_MANAGER_BUTTON);
			} else {
				genericTestTypes.add(TestTypes.TestType.MENU_BUTTON);
			}
		}

		//the default value for the device type is Phone.
		deviceType = DeviceType.PHONE;

		deviceManufacturer = super.getDeviceManufacturer();

		commercialName = "Generic";

		// Any exception while reading the property falls back to the superclass value, including
		// the one thrown when the core instance is missing.
		if ("htc".equalsIgnoreCase(Build.MANUFACTURER)) {
			try {
				modelNumber = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
			} catch (Exception e) {
				modelNumber = super.getModelNumber();
			}
		} else {
			modelNumber = super.getModelNumber();
		}

		path = "";

		
		// These calls go to the superclass implementations directly, so the fields hold the
		// inherited values as of construction. The overriding getters below return these fields,
		// and only the setters can change them afterwards.
		volumeButtonsPosition = super.getVolumeButtonsPosition();
		
		mainMicrophonePosition = super.getMainMicrophonePosition();
		
		secondaryMicrophonePosition = super.getSecondaryMicrophonePosition();
		
		tertiaryMicrophonePosition = super.getTertiaryMicrophonePosition();

		connectorLocation = super.getConnectorLocation();
		
		powerButtonPosition = super.getPowerButtonPosition();
		
		headsetPosition = super.getHeadsetPosition();

		// The entry records the model number as it is now, with carrier UNKNOWN. A later
		// setModelNumber changes only the field, not this entry.
		modelNumbers.add(new ModelNumber(modelNumber, ModelNumber.Carriers.UNKNOWN, ModelSupport.UNSUPPORTED));

		// This level decides which branch isTestSupported takes and what isModelSupported returns.
		if (BuildConfigUtils.isWizard()) {
			this.deviceSupportLevel = DeviceSupportLevel.CUSTOMER_APPROVED;
		} else {
			this.deviceSupportLevel = DeviceSupportLevel.UNSUPPORTED;
		}
	}

	@Override
	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	@Override
	public String getCommercialName() {
		return commercialName;
	}

	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}

	@Override
	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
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
	public String getBasebandVersionReadLocation() {
		return "gsm.version.baseband";
	}

	@Override
	public int getProximitySensorThreshold() {
		if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
			return 3;
		}
		return super.getProximitySensorThreshold();
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition() {
		return volumeButtonsPosition;
	}
	
	public void setVolumeButtonPosition(VolumeButtonsPosition volumePosition){
		this.volumeButtonsPosition = volumePosition;
	}

	@Override
	public int getMainMicrophonePosition() {
		return mainMicrophonePosition;
	}

	public void setMainMicrophonePosition(int mainMicrophonePosition) {
		this.mainMicrophonePosition = mainMicrophonePosition;
	}

	@Override
	public int getSecondaryMicrophonePosition() {
		return secondaryMicrophonePosition;
	}
	
	public void setSecondaryMicrophonePosition(int secondaryMicrophonePosition){
		this.secondaryMicrophonePosition = secondaryMicrophonePosition;
	}
	@Override
	public int getTertiaryMicrophonePosition() {
		return tertiaryMicrophonePosition;
	}
	
	public void setTertiaryMicrophonePosition(int tertiaryMicrophonePosition){
		this.tertiaryMicrophonePosition = tertiaryMicrophonePosition;
	}

	@Override
	public ConnectorLocation getConnectorLocation() {
		return connectorLocation;
	}
	
	public void setConnectorLocation(ConnectorLocation connectorLocation){
		this.connectorLocation = connectorLocation;
		
	}

	@Override
	public PowerButtonPosition getPowerButtonPosition() {
		return powerButtonPosition;
	}
	
	public void setPowerButtonPosition(PowerButtonPosition powerButtonPosition){
		this.powerButtonPosition = powerButtonPosition;
		
	}

	@Override
	public HeadsetPosition getHeadsetPosition() {
		return headsetPosition;
	}
	
	public void setHeadsetPosition(HeadsetPosition headsetPosition){
		this.headsetPosition = headsetPosition;
		
	}

	@Override
	public String getPath() {
		return path;
	}
	
	public void setPath(String path){
		this.path = path;
		
	}

	/**
	 * Because no check is made, the factory's ordered scan returns this descriptor for any device
	 * that no earlier entry claimed.
	 */
	@Override
	public boolean isCurrentRunningDevice() {
		//the generic device is always the current running device
		return true;
	}


	@Override
	public boolean hasNavigationBar() {
		return !hasHardwareNavigationKeys();
	}

	@Override
	public boolean skipFrontCameraAutoFocus() {
		return true;
	}

	@Override
	public boolean isModelSupported() {
		// For example, when isWizard() was true the level is CUSTOMER_APPROVED, so this returns
		// true even though the model entry says UNSUPPORTED.
		return !deviceSupportLevel.equals(DeviceSupportLevel.UNSUPPORTED);
	}
	
	@Override
	public boolean isTestSupported(Test test) {
		boolean result = false; 
		
		
        // The approved levels defer to DeviceDescriptorManager's list. They match by the
        // definition's type string when one is present, otherwise by the test type's toString(),
        // and a null or empty list makes every test unsupported.
        switch (deviceSupportLevel) {
            case CUSTOMER_APPROVED:
            case ASSET_SCIENCE_APPROVED:
            	List<String> testTypes;
            	testTypes = DeviceDescriptorManager.getInstance().getTestTypes();
            	
            	if(testTypes != null && !testTypes.isEmpty()){
            		if(test.getTestDefinition().getTestType() != null){
                		result = testTypes.contains(test.getTestDefinition().getTestType());
                	} else {
                		result = testTypes.contains(test.getTestType().toString());
                	}
            	} else {
            		logger.log(Logger.Level.INFO, "The list of tests is empty");
            	}
            	break;
            case UNSUPPORTED:

                result = genericTestTypes.contains(test.getTestType()) && test.getTestSupport().isSupported();
                break;
            default:
                result = super.isTestSupported(test);
                break;
        }
		
		return result;
	}
	
	
	/**
	 * From API 17 on, the full physical size is compared with the size available to apps. For
	 * example, a real size of 1080x1920 against a usable size of 1080x1794 returns false, so
	 * hasNavigationBar returns true. Below API 17 the check requires both the menu key and the
	 * back key to be reported.
	 */
	private boolean hasHardwareNavigationKeys() {
		if (android.os.Build.VERSION.SDK_INT >= 17) {

			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			display.getRealMetrics(realDisplayMetrics);

			int realHeight = realDisplayMetrics.heightPixels;

			int realWidth = realDisplayMetrics.widthPixels;

			DisplayMetrics displayMetrics = new DisplayMetrics();

			display.getMetrics(displayMetrics);

			int height = displayMetrics.heightPixels;

			int width = displayMetrics.widthPixels;

			//no on-screen navigation bar takes space when the real and usable sizes match
			return (realWidth == width) && (realHeight == height);

		} else {
			boolean hasMenuKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU);
	        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

	        return hasBackKey && hasMenuKey;
		}
    }

	/**
	 * Any exception while reading the configuration counts as no keyboard, so the test is simply
	 * not added; hasHardwareKeypad below handles exceptions the same way.
	 */
	private boolean hasHardwareKeyboard() {
		try {
			return (context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
		} catch (Exception e) {
			return false;
		}
	}
	
	private boolean hasHardwareKeypad() {
		try {
			return (context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_12KEY);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
    public String getBuildNumberReadLocation(){
        return "ro.build.display.id";
    }
}

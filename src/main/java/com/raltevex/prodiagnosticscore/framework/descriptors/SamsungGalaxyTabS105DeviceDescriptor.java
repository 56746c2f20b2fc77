/*
 * Describes one landscape tablet model for the diagnostics framework. The constructor passes the
 * shared descriptor and context to the landscape tablet base, registers a wider test set than the
 * other tablets here, with motion sensor, flash and MOBILE_HD_LINK tests, and adds one supported
 * model number. The overrides return constants, and doesSoftkeyBacklightRequiresScreenTouch goes
 * with the SOFTKEY_BACKLIGHT test added in the constructor.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyTabS105DeviceDescriptor extends LandscapeTabletDeviceDescriptor {

    /**
     * Model number added as supported for its carrier in the constructor.
     */
    public static final String TMOBILE = "SM-T807T";

    /**
     * The super call must come first so the inherited state that addTestType and modelNumbers use
     * is in place.
     */
    public SamsungGalaxyTabS105DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);
        this.addTestType(TestTypes.TestType.AUDIO_STEREO);
        this.addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        this.addTestType(TestTypes.TestType.INFRARED);
        this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        this.addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        this.addTestType(TestTypes.TestType.SD_CARD);
        this.addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        this.addTestType(TestTypes.TestType.HOME_BUTTON);
        this.addTestType(TestTypes.TestType.BACK_BUTTON);
        this.addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        this.addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        this.addTestType(TestTypes.TestType.MOTION_SENSORS);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);
        this.addTestType(TestTypes.TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_s_10_5";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // RIGHT_REVERSE, where the other tablets in this set return RIGHT.
        return VolumeButtonsPosition.RIGHT_REVERSE;
    }

    /**
     * Only front autofocus is skipped here; the back camera keeps the inherited autofocus setting.
     */
    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean hasReceiverSpeaker() {
        return false;
    }

    /**
     * Returns true to go with the SOFTKEY_BACKLIGHT test registered in the constructor.
     */
    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    /**
     * Back 90 and front 270 differ by 180 degrees, the same pair as the Tab 4 10.1 descriptor.
     */
    @Override
    public int getBackCameraNaturalAngleOffset() {
        return 90;
    }

    @Override
    public int getFrontCameraNaturalAngleOffset() {
        return 270;
    }

    /**
     * Semicolon-separated key=value pairs using the mic_spk path.
     */
    @Override
    public String getMainMicrophoneLoopbackOnParameters() {
        return "factory_test_loopback=on;factory_test_path=mic_spk;factory_test_type=packet";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Tab S 10.5";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * Null gives no read location for the software number or version.
     */
    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }
}

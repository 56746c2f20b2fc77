/*
 * Profiles one phone model for the diagnostics framework as a PhoneDeviceDescriptor subclass. The
 * constructor adds 32 test types and one model entry, and the overrides answer with constants.
 * Against the S5 descriptor, it adds ACTIVE_BUTTON and drops FINGERPRINT, HOVER, MOBILE_HD_LINK
 * and SOFTKEY_BACKLIGHT, along with the hasHoverSettings and
 * doesSoftkeyBacklightRequiresScreenTouch overrides.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the AT&T Galaxy S5 Active. It adds the Active key and has physical navigation
 * keys, so there is no softkey backlight test.
 */
public class SamsungGalaxyS5ActiveDeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for AT&T version */
    public static final String ATT = "SAMSUNG-SM-G870A";

    /**
     * Java requires the super call to come first. After it, the inherited addTestType and
     * modelNumbers build this device's profile.
     */
    public SamsungGalaxyS5ActiveDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        // ACTIVE_BUTTON is the only test type that no other descriptor in these files adds.
        addTestType(TestTypes.TestType.ACTIVE_BUTTON);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.GESTURE_SENSOR);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        // Navigation keys are tested as back, home and task manager, the same trio as the S5, J1
        // and J3 descriptors.
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        // Among these files, OTG appears only in this descriptor and the S5 descriptor.
        addTestType(TestTypes.TestType.OTG);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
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

        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S5 Active";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    /**
     * hasRemovableBattery is not overridden here, so the PhoneDeviceDescriptor value applies. Only
     * front camera autofocus skipping is set.
     */
    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s5_active";
    }
}

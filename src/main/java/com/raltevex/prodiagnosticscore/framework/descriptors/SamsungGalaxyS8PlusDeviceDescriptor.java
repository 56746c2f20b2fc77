/*
 * Describes the Galaxy S8+ to the diagnostics framework. The constructor first lets the base class
 * build itself from the given descriptor and context. It then registers the test types this phone
 * offers and its two unlocked model numbers. The overrides return fixed values that the framework
 * reads about the device, such as the Android system property names for the build number and the
 * baseband version. Its test list matches the S9 descriptor's list without AUDIO_STEREO.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the Galaxy S8+: the S8 tests, with a larger battery.
 */
public class SamsungGalaxyS8PlusDeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for SIM-Unlocked version for Canada */
    public static final String UNLOCKED_CANADA = "SM-G955W";
    /** Model for SIM-Unlocked version for US */
    public static final String UNLOCKED_USA = "SM-G955U";

    public SamsungGalaxyS8PlusDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // Java runs the base constructor, and with it the base class's field initializers, before
        // the addTestType calls and modelNumbers.add below use that state.
        super(descriptor, context);

        // Each call registers one test type for this device; the 31 registered here are the S9's
        // 32 less AUDIO_STEREO.
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.FORCE_TOUCH_HOME_BUTTON);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.IRIS_SCANNER);
        addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);
        addTestType(TestTypes.TestType.OTG);
        addTestType(TestTypes.TestType.BIXBY_BUTTON);

        // Both model codes are registered as UNLOCKED and SUPPORTED; they differ only in the final
        // letter, W for Canada and U for the US, as the constants' comments say.
        modelNumbers.add(new ModelNumber(UNLOCKED_CANADA, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(UNLOCKED_USA, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S8+";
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
        // No property name is given for the software version or the software number; both getters
        // return null.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert() {
        return true;
    }

    @Override
    public int getBatteryCapacity() {
        // 3500, the same as the S9+ and 500 more than the S9.
        return 3500;
    }

    @Override
    public HeadsetPosition getHeadsetPosition() {
        return HeadsetPosition.BOTTOM;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s8_plus";
    }
}

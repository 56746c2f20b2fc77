/*
 * Describes the Samsung Galaxy Note 7 to the diagnostics framework. The constructor registers the
 * applicable hardware tests and the one supported carrier model string. The overrides return fixed
 * device facts and behaviour flags for the rest of the framework to read. Compared with the Note 5
 * descriptor, it adds tests such as Find My Mobile, SD card, connectivity and motion sensors. It
 * also turns off continuous focus and asks for a restart after a SIM card is inserted.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyNote7DeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for T-Mobile version */
    public static final String TMOBILE = "SM-N930T";

    public SamsungGalaxyNote7DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The parent constructor runs first, and the lines below add to the test registry and
        // modelNumbers list it holds. Only the T-Mobile string is recorded as a model number, so
        // no other carrier entry comes from this descriptor.
        super(descriptor, context);

        // Insert Tester Specific Data
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.FLOATING_TOUCH);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.S_PEN);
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

        // Fill constant data
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }


    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Note 7";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // Same system property key for the build number as the other Note descriptors.
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // System property key from which the baseband version is read.
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as does the software number location, so a caller must cope with no
        // location.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean useContinuousFocus() {
        // Returns false for this model, while the front camera autofocus is skipped as well.
        return false;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert() {
        // Returns true here and in the Note 8 descriptor. The Note 5 and Note Edge descriptors do
        // not override it, so they keep the parent class's answer.
        return true;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s7";
    }
}

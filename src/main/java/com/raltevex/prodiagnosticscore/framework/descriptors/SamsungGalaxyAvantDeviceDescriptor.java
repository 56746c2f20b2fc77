/*
 * Describes the Samsung Galaxy Avant to the diagnostics framework for a T-Mobile and a MetroPCS
 * model number. The constructor adds key, softkey backlight, SD card, loopback microphone, sensor,
 * NFC, radio and camera tests to the phone list, then records both models as supported. The
 * remaining overrides return constants: names, two property keys, a removable battery, skipped
 * front-camera autofocus, and a backlight test that needs a screen touch.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the Galaxy Avant, sold by T-Mobile and MetroPCS.
 */
public class SamsungGalaxyAvantDeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for T-Mobile version */
    public static final String TMOBILE = "SM-G386T";
    /** Model for MetroPCS version */
    public static final String METROPCS = "SM-G386T1";

    /**
     * Java runs the PhoneDeviceDescriptor constructor first, so these calls only extend its list.
     */
    public SamsungGalaxyAvantDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        // TASK_MANAGER_BUTTON is added with back and home, while MENU_BUTTON is not.
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        // Unlike the Core Prime descriptor, this one adds NFC along with the full accelerometer,
        // magnetometer and light sensor set.
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // The two entries differ only in model string and carrier. Both are SUPPORTED, and
        // T-Mobile is added first.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Avant";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    /**
     * Software version and number return null, leaving build number and baseband as the only read
     * locations.
     */
    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_avant";
    }
}

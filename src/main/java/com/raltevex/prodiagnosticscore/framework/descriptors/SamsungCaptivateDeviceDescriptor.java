/*
 * Describes the Samsung Galaxy S Captivate to the diagnostics framework for its single AT&T model
 * number. The constructor adds storage, four front-key tests with the softkey backlight, sensor
 * and radio tests and only the back camera. It then records the model as supported. The overrides
 * return constant names and property keys, a removable battery, and a backlight flag that needs a
 * screen touch.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the AT&T Galaxy S Captivate. It has four front keys and a single back camera
 * without flash.
 */
public class SamsungCaptivateDeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for AT&T version */
    public static final String ATT = "SAMSUNG-SGH-I897";

    /**
     * PhoneDeviceDescriptor's constructor runs first. This body only adds tests and never removes
     * any.
     */
    public SamsungCaptivateDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        // SEARCH_BUTTON joins home, menu and back. SOFTKEY_BACKLIGHT is paired with
        // doesSoftkeyBacklightRequiresScreenTouch, which returns true below.
        addTestType(TestTypes.TestType.SEARCH_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        // No FRONT_CAMERA or FLASH test is added, so BACK_CAMERA is the only camera test this
        // class contributes.
        addTestType(TestTypes.TestType.BACK_CAMERA);

        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S Captivate";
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
     * Software version and software number both return null. Only the build number and baseband
     * have property keys.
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
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String getPath() {
        return "samsung_captivate";
    }
}

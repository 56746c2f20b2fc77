/*
 * Profiles one phone model for the diagnostics framework. The parent constructor receives the
 * shared descriptor and context, this constructor registers 26 test types and two model entries,
 * and each override returns a constant. It keeps the softkey backlight test with its screen-touch
 * override. It has no pressure, temperature, humidity, gesture, infrared, voice recognition or
 * MOBILE_HD_LINK tests.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the Galaxy S4 Mini, sold by AT&T and Verizon.
 */
public class SamsungGalaxyS4MiniDeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for AT&T version */
    public static final String ATT = "SAMSUNG-SGH-I257";
    /** Model for Verizon version */
    public static final String VERIZON = "SCH-I435";

    /**
     * The order of the addTestType calls differs from the S4 descriptor, starting with the storage
     * and LED tests instead of FIND_MY_MOBILE. Every entry here also appears in the S4 list.
     */
    public SamsungGalaxyS4MiniDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        // Gyroscope and the combined MOTION_SENSORS test are kept, whereas the Express descriptor
        // has neither.
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // Two models, both SUPPORTED, under the ATT and VERIZON carrier values.
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S4 Mini";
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
     * Removable battery and skipped front camera autofocus are fixed to true here, as in the S4.
     */
    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    /**
     * Returns true, paired with the SOFTKEY_BACKLIGHT test added in the constructor.
     */
    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s4_mini";
    }
}

package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 *  The device descriptor for the samsung galaxy s 3 mini, listing the tests supported by the device
 */
public class SamsungGalaxyS3MiniDeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * The model string keeps its SAMSUNG- prefix. This is the only model registered, and only AT&T
     * is covered.
     */
    public static final String ATT = "SAMSUNG-SM-G730A";

    public SamsungGalaxyS3MiniDeviceDescriptor( DeviceDescriptor parent, Context ctx)
    {
        super(parent, ctx);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        // The softkey backlight test goes with doesSoftkeyBacklightRequiresScreenTouch below.
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType( TestTypes.TestType.FLASH );

        modelNumbers.add( new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
    }

    /**
     * On the galaxy s3 mini, the softkey backlight test requires a screen touch
     * @return true
     */
    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        // Returns true on every API level, whereas the S3 descriptor only does so from API level
        // 18.
        return true;
    }

    /**
     * The brightness steps used on the galaxy s3 mini are 25, 50, 75 and 100
     * @return 25, 50, 75, 100 indicating the brightness steps on this device
     */
    @Override
    public int[] getBrightnessSteps() {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls. The values rise in equal steps of 25, ending at 100.
        return new int[] {
                25, 50, 75, 100
        };
    }

    /**
     *  The baseband version of the phone is read from the system property "gsm.version.baseband"
     * @return "gsm.version.baseband" The property from which to read the baseband version
     */
    @Override
    public String getBasebandVersionReadLocation()
    {
        // This is a system property name, not a value. The reading is done by the caller.
        return "gsm.version.baseband";
    }

    /**
     *  The build number of the phone is read from the system property "ro.build.display.id"
     * @return "ro.build.display.id" The property from which to read the build version
     */
    @Override
    public String getBuildNumberReadLocation()
    {
        return "ro.build.display.id";
    }

    /**
     *  All galaxy s3 minis have a removable battery
     * @return True indicating that the galaxy s3 mini has a removable battery
     */
    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    /**
     *  The product path, or description directory, containing all description specific files for
     *  the galaxy s3 mini is "samsung_galaxy_s3_mini"
     * @return "samsung_galaxy_s3_mini" The path containing all description specific files for the
     *          galaxy s3 mini
     */
    @Override
    public String getPath() {
        // This name must match the directory holding this device's description files.
        return "samsung_galaxy_s3_mini";
    }

    /**
     *  The software number has no read location on this device
     * @return null indicating that the software number does not have a readable location on this device
     */
    @Override
    public String getSoftwareNumberReadLocation() {
        // Null means no read location, so callers must check for it before using the value.
        return null;
    }

    /**
     *  The software version has no read location on this device
     * @return null indicating that the software version does not have a readable location on this device
     */
    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    /**
     *  The commercial name for all galaxy s3 minis is "Galaxy S3 Mini"
     * @return "Galaxy S3 Mini" The commercial name for all galaxy s3 minis
     */
    @Override
    public String getCommercialName() {
        return "Galaxy S3 Mini";
    }

    /**
     *  The device manufacturer for the galaxy s3 mini is "Samsung"
     * @return "Samsung" The device manufacturer for the galaxy s3 mini
     */
    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }
}

package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 *  The device descriptor for the samsung galaxy on 5, listing the tests supported by the device,
 *  including OTG
 */
public class SamsungGalaxyOn5DeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * The two model strings differ only by the trailing 1, and each one maps to its own carrier
     * below.
     */
    public static final String METRO = "SM-G550T1";
    public static final String TMOBILE = "SM-G550T";

    /**
     * Builds on the test set from the PhoneDeviceDescriptor constructor. The tests added here
     * extend that set rather than replace it.
     */
    public SamsungGalaxyOn5DeviceDescriptor( DeviceDescriptor parent, Context ctx)
    {
        super(parent, ctx);

        addTestType( TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);

        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType( TestTypes.TestType.FLASH );
        // OTG is the test that sets this device apart in the class description. Dropping this line
        // removes it from the device's test set.
        addTestType( TestTypes.TestType.OTG );

        // Each entry pairs a model string with a carrier and a support level. Both known models of
        // this device are registered as supported.
        modelNumbers.add( new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(METRO, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
    }

    /**
     *  The headset jack is at the bottom of the galaxy on 5
     * @return BOTTOM
     */
    @Override
    public DeviceDescriptor.HeadsetPosition getHeadsetPosition() {
        return DeviceDescriptor.HeadsetPosition.BOTTOM;
    }

    /**
     * Returning false opts this device out of continuous focus. The front camera goes further and
     * skips all auto focus, as set by skipFrontCameraAutoFocus below.
     */
    @Override
    public boolean useContinuousFocus() {
        return false;
    }

    /**
     *  All auto focus calls, including continuous auto focus, are skipped for the front facing
     *  camera test.
     * @return True indicating that all auto focusing should be turned off for the front facing camera
     *          test and False otherwise.
     */
    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    /**
     *  The baseband version of the phone is read from the system property "gsm.version.baseband"
     * @return "gsm.version.baseband" The property from which to read the baseband version
     */
    @Override
    public String getBasebandVersionReadLocation()
    {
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
     *  All galaxy on 5 phones have a removable battery
     * @return True indicating that the galaxy on 5 has a removable battery
     */
    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    /**
     *  The product path, or description directory, containing all description specific files for
     *  the galaxy on 5 is "samsung_galaxy_on_5"
     * @return "samsung_galaxy_on_5" The path containing all description specific files for the
     *          galaxy on 5
     */
    @Override
    public String getPath() {
        return "samsung_galaxy_on_5";
    }

    /**
     *  The software number has no read location on this device
     * @return null indicating that the software number does not have a readable location on this device
     */
    @Override
    public String getSoftwareNumberReadLocation() {
        // Callers have to treat null as "nothing to read" rather than as a property name.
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
     *  The commercial name for all galaxy on 5 phones is "Galaxy On5"
     * @return "Galaxy On5" The commercial name for all galaxy on 5 phones
     */
    @Override
    public String getCommercialName() {
        return "Galaxy On5";
    }

    /**
     *  The device manufacturer for the galaxy on 5 is "Samsung"
     * @return "Samsung" The device manufacturer for the galaxy on 5
     */
    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     *  The storage capacity for the builtin version of the galaxy on 5 is 8GB
     * @return 8 The capacity of the builtin storage on the galaxy on 5 in GB
     */
    @Override
    public int getStorageCapacity() {
        return 8;
    }
}

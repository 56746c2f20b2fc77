package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 *  The device descriptor for the samsung galaxy rugby pro, listing the tests supported by the device,
 *  including the custom button and the back facing microphone
 */
public class SamsungGalaxyRugbyProDeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * The model string keeps its SAMSUNG- prefix. It is a different string from the bare SGH-I547.
     */
    public static final String ATT = "SAMSUNG-SGH-I547";

    /**
     * Public so other code can compare against the same value that getCustomButtonKeyCode returns.
     */
    public static final int KEYCODE_CUSTOM = 237;

    public SamsungGalaxyRugbyProDeviceDescriptor( DeviceDescriptor parent, Context ctx)
    {
        super(parent, ctx);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        // The MICROPHONE_2 test goes with getSecondaryMicrophonePosition below, which reports this
        // microphone as facing the back.
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        // CUSTOM_BUTTON goes with the getCustomButtonKeyCode override. The key code there is the
        // only thing in this class that identifies the button.
        addTestType(TestTypes.TestType.CUSTOM_BUTTON);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType( TestTypes.TestType.FLASH );

        // Only the AT&T model is registered. Any other model string is not listed by this
        // descriptor.
        modelNumbers.add( new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
    }

    /**
     *  This device has a custom button.
     * @return The keycode sent out by the custom button to the device.
     */
    @Override
    public int getCustomButtonKeyCode() {
        return KEYCODE_CUSTOM;
    }

    /**
     *  Microphone 2 on this device faces the back
     * @return R.string.back, indicating that this device's microphone 2 is facing the back
     */
    @Override
    public int getSecondaryMicrophonePosition() {
        // Returns a string resource id, not display text. Callers must resolve it through the
        // app's resources.
        return R.string.back;
    }

    /**
     *  On this device the SD card is mounted at "/storage/extSdCard"
     * @return "/storage/extSdCard"
     */
    @Override
    public String getSdCardMountPoint() {
        // This is a fixed path that is not looked up at runtime. A card mounted anywhere else will
        // not be found at this location.
        return "/storage/extSdCard";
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
     *  All galaxy rugby pros have a removable battery
     * @return True indicating that the galaxy rugby pro has a removable battery
     */
    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    /**
     *  The product path, or description directory, containing all description specific files for
     *  the galaxy rugby pro is "samsung_galaxy_rugby_pro"
     * @return "samsung_galaxy_rugby_pro" The path containing all description specific files for the
     *          galaxy rugby pro
     */
    @Override
    public String getPath() {
        return "samsung_galaxy_rugby_pro";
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
     *  The commercial name for all galaxy rugby pros is "Galaxy Rugby Pro"
     * @return "Galaxy Rugby Pro" The commercial name for all galaxy rugby pros
     */
    @Override
    public String getCommercialName() {
        return "Galaxy Rugby Pro";
    }

    /**
     *  The device manufacturer for the galaxy rugby pro is "Samsung"
     * @return "Samsung" The device manufacturer for the galaxy rugby pro
     */
    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * No auto focus calls are made to the front facing camera on this device
     * @return true indicating that no auto focus calls should be made to the front facing camera
     */
    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }
}

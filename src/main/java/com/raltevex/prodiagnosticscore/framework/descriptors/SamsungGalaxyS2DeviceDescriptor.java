package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

/**
 *  The device descriptor for the samsung galaxy s 2, listing the tests supported by the device
 */
public class SamsungGalaxyS2DeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * This is the only model registered for this descriptor, and it is marked as supported.
     */
    public static final String TMOBILE = "SGH-T989";

    public SamsungGalaxyS2DeviceDescriptor( DeviceDescriptor parent, Context ctx)
    {
        super(parent, ctx);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        // The search button and the softkey backlight are included here, but not on the Rugby Pro
        // or the On5.
        addTestType(TestTypes.TestType.SEARCH_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        // VIDEO is taken out of the set built by the parent constructor. Where this call sits
        // among the adds does not matter, as long as no later line adds VIDEO back.
        removeTestType(TestTypes.TestType.VIDEO);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType( TestTypes.TestType.FLASH );

        modelNumbers.add( new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    /**
     *  The secondary microphone is recorded from the MIC audio source
     * @return a RecordSource object using the MIC audio source for the secondary microphone
     */
    @Override
    public RecordSource getSecondaryMicrophoneRecordSource()
    {
        // Only the audio source is given. Every other recording setting comes from the
        // RecordSource defaults.
        return new RecordSource(MediaRecorder.AudioSource.MIC);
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
     *  All galaxy s2s have a removable battery
     * @return True indicating that the galaxy s2 has a removable battery
     */
    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    /**
     *  The product path, or description directory, containing all description specific files for
     *  the galaxy s2 is "samsung_galaxy_s2"
     * @return "samsung_galaxy_s2" The path containing all description specific files for the
     *          galaxy s2
     */
    @Override
    public String getPath() {
        return "samsung_galaxy_s2";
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
     *  The commercial name for all galaxy s2s is "Galaxy S2"
     * @return "Galaxy S2" The commercial name for all galaxy s2s
     */
    @Override
    public String getCommercialName() {
        return "Galaxy S2";
    }

    /**
     *  The device manufacturer for the galaxy s2 is "Samsung"
     * @return "Samsung" The device manufacturer for the galaxy s2
     */
    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * Pictures taken by the back facing camera are loaded at a sample size of 2.
     * @return 2 indicating that the picture taken by the camera should be loaded at a
     *               scale factor of 2
     */
    @Override
    public int getBackCameraSampleSize(){
        // With a factor of 2, a 3264 x 2448 picture loads as 1632 x 1224, which is a quarter of
        // the pixels.
        return 2;
    }
}

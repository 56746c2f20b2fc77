package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

/**
 *  The device descriptor for the samsung galaxy s 3, listing the tests supported by the device
 */
public class SamsungGalaxyS3DeviceDescriptor extends PhoneDeviceDescriptor {

    public static final String T999 = "SGH-T999";
    public static final String T999L = "SGH-T999L";
    public static final String ATT = "SAMSUNG-SGH-I747";
    public static final String VERIZON = "SCH-I535";
    public static final String SPRINT = "SPH-L710";
    /**
     * This evaluates to "SPH-L710T". The exact equals checks below treat it as a different model
     * from SPRINT.
     */
    public static final String UNLOCKED = SPRINT + "T";
    public static final String BELL_ROGERS_TELUS = "SGH-I747M";
    public static final String EUROPE = "GT-I9300";
    public static final String EUROPE_LTE = "GT-I9305";

    public SamsungGalaxyS3DeviceDescriptor( DeviceDescriptor parent, Context ctx)
    {
        super(parent, ctx);

        addTestType( TestTypes.TestType.FIND_MY_MOBILE );
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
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
        addTestType( TestTypes.TestType.FLASH );

        // Every model is supported. The two European models have no carrier mapping, so they are
        // registered under UNKNOWN.
        modelNumbers.add( new ModelNumber(T999, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(T999L, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(EUROPE, ModelNumber.Carriers.UNKNOWN, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(EUROPE_LTE, ModelNumber.Carriers.UNKNOWN, ModelSupport.SUPPORTED));
        modelNumbers.add( new ModelNumber(BELL_ROGERS_TELUS, ModelNumber.Carriers.BELL_ROGERS_TELUS, ModelSupport.SUPPORTED));
    }

    /**
     *  The maximum picture size used for the camera on this device is 4096 x 4096
     * @param camera Camera object that will be used to take a picture
     * @return 4096 x 4096 the maximum picture size
     */
    @Override
    public Camera.Size getMaximumCameraPictureSize(Camera camera) {
        // Size is an inner class of Camera, so it needs an enclosing instance and camera must not
        // be null. The value is an upper bound, not a size the hardware is known to offer.
        return camera.new Size(4096, 4096);
    }

    /**
     * From API level 18 on, the softkey backlight test requires a screen touch on this device
     * @return true on API level 18 and later, otherwise the default behaviour
     */
    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        // API level 18 is Android 4.3. Below it, the parent decides whether a screen touch is
        // needed.
        if ( Build.VERSION.SDK_INT >= 18 ){
            return true;
        } else {
            return super.doesSoftkeyBacklightRequiresScreenTouch();
        }
    }

    /**
     *  On GT-I9300 and GT-I9305 devices, the softkey backlight test requires a button press.
     * @return true indicating that a press on any button is required and false indicating that
     *          the backlight can be controlled by the application
     */
    @Override
    public boolean doesSoftkeyBacklightRequiresButtonPress() {
        // This is an exact match, so any other suffix or variant of these model strings returns
        // false. getModelNumber() must not be null here.
        return getModelNumber().equals(EUROPE) || getModelNumber().equals(EUROPE_LTE);
    }

    /**
     * Except on Sprint devices, the main microphone is recorded in stereo from the MIC source
     * at 44100 Hz, using the left channel.
     * @return RecordSource for the main microphone
     */
    @Override
    public RecordSource getMainMicrophoneRecordSource()
    {
        // Only SPRINT falls back to the parent. UNLOCKED ("SPH-L710T") is a different string, so
        // it gets the stereo-left source.
        if ( getModelNumber().equals(SPRINT) )
        {
            return super.getMainMicrophoneRecordSource();
        }
        else
        {
            // The main and secondary microphones share one stereo MIC stream and are told apart by
            // channel: left here, right below. Stereo 16-bit PCM at 44100 Hz comes to 44100 x 2 x
            // 2 = 176400 bytes per second.
            return new RecordSource(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, RecordSource.RecordSourceSide.LEFT);
        }
    }

    /**
     *  Except on AT&T, Verizon and Sprint devices, the secondary microphone is recorded in stereo
     *  from the MIC source at 44100 Hz, using the right channel.
     * @return RecordSource for the secondary microphone
     */
    @Override
    public RecordSource getSecondaryMicrophoneRecordSource()
    {
        // AT&T, Verizon and Sprint use the parent's secondary source while their main source stays
        // stereo-left. UNLOCKED, T-Mobile, European and Bell/Rogers/Telus models get the right
        // channel.
        if ( getModelNumber().equals(ATT) || getModelNumber().equals(VERIZON) || getModelNumber().equals(SPRINT))
        {
            return super.getSecondaryMicrophoneRecordSource();
        }
        else
        {
            return new RecordSource(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, RecordSource.RecordSourceSide.RIGHT);
        }
    }

    /**
     *  Sprint and unlocked Sprint models have an embedded sim
     * @return true for the Sprint and unlocked models, false otherwise
     */
    @Override
    public boolean hasEmbeddedSim()
    {
        // Unlike the microphone checks, UNLOCKED is grouped with SPRINT here.
        return ( getModelNumber().equals( SPRINT )
                || getModelNumber().equals( UNLOCKED ) );
    }

    /**
     *  Galaxy S3 on Sprint uses a specific sim card test image
     * @param filename Original filename of image to be opened
     * @return Drawable for the original or modified filename
     */
    @Override
    public Drawable getFileDrawable(String filename)
    {
        // The path must match this string exactly. Every other filename passes through unchanged,
        // and filename must not be null.
        if ( filename.equals( "images/test_panels/sim_card_test.png" ) )
        {
            // Only SPRINT gets the swapped image. UNLOCKED keeps the default sim card image.
            if ( getModelNumber().equals( SPRINT ) )
            {
                filename = "images/test_panels/sim_card_test_sprint.png";
            }
        }
        return super.getFileDrawable( filename );
    }

    /**
     *  Pictures taken by the back facing camera are loaded at a sample size of 4
     * @return 4 indicating that picture taken by the camera should be loaded at a
     *               scale factor of 4
     */
    @Override
    public int getBackCameraSampleSize(){
        // With a factor of 4, a 3264 x 2448 picture loads as 816 x 612, which is one sixteenth of
        // the pixels.
        return 4;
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
     *  All galaxy s3s have a removable battery
     * @return True indicating that the galaxy s3 has a removable battery
     */
    @Override
    public boolean hasRemovableBattery() {
        return true;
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
     *  The product path, or description directory, containing all description specific files for
     *  the galaxy s3 is "samsung_galaxy_s3"
     * @return "samsung_galaxy_s3" The path containing all description specific files for the
     *          galaxy s3
     */
    @Override
    public String getPath() {
        return "samsung_galaxy_s3";
    }

    /**
     *  The software number has no read location on this device
     * @return null indicating that the software number does not have a readable location on this device
     */
    @Override
    public String getSoftwareNumberReadLocation() {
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
     *  The commercial name for all galaxy s3s Is "Galaxy S3"
     * @return "Galaxy S3" The commercial name for all galaxy s3s
     */
    @Override
    public String getCommercialName() {
        return "Galaxy S3";
    }

    /**
     *  The device manufacturer for the galaxy s3 is "Samsung"
     * @return "Samsung" The device manufacturer for the galaxy s3
     */
    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }
}

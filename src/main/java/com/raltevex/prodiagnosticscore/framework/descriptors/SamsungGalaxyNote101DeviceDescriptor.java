/*
 * Describes one tablet model to the diagnostics framework. The constructor first lets super(...)
 * set up the base descriptor, then registers the test types this model supports and its one USC
 * model number. The overrides answer fixed hardware questions and name the system properties to
 * read. Every override returns a constant, so no answer depends on the model number or the
 * platform version.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyNote101DeviceDescriptor extends LandscapeTabletDeviceDescriptor {

    /**
     * Model string registered below under the USC carrier; it is the only model number this
     * descriptor adds.
     */
    public static final String USC = "SCH-I925U";

    public SamsungGalaxyNote101DeviceDescriptor(DeviceDescriptor baseDescriptor, Context context) {
        super(baseDescriptor, context);

        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK); 
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.S_PEN);

        addTestType(TestTypes.TestType.AUDIO_STEREO);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);

        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);

        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);

        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // Added after all test types and marked SUPPORTED.
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_note_10_1";
    }

    @Override
    public boolean hasReceiverSpeaker() {
        return false;
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Note 10.1";
    }

    @Override
    public String getMainMicrophoneLoopbackOnParameters() {
        // Semicolon-separated key=value pairs: loopback on, path mic_spk, type packet;
        // SamsungGalaxyNote3DeviceDescriptor uses the same layout with path mic3_spk for its
        // tertiary microphone.
        return "factory_test_loopback=on;factory_test_path=mic_spk;factory_test_type=packet";
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT_REVERSE;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean skipBackCameraAutoFocus() {
        return true;
    }

    /**
     * The back and front offsets differ by 180: 90 here, 270 for the front camera.
     */
    @Override
    public int getBackCameraNaturalAngleOffset() {
        return 90;
    }

    @Override
    public int getFrontCameraNaturalAngleOffset() {
        return 270;
    }

    @Override
    public int getDisplayHeight() {
        return 1280;
    }

    /**
     * Names the Android system property that holds the build display id.
     */
    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    /**
     * Returns null rather than a property key, as does the software number override; only the
     * build number and baseband overrides name system properties.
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
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }
}

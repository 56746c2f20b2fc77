/*
 * Describes the LG Leon phone to the diagnostics framework. The constructor builds on the
 * PhoneDeviceDescriptor setup with the tests this model supports and registers one T-Mobile model
 * string. The overrides return fixed answers for identity, property key names, hardware layout and
 * the secondary microphone source. Each override returns a constant or a fresh object, so nothing
 * changes after construction.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

/**
 * All LG Leon specific customization should go here. Default implementations provided by
 * {@link DeviceDescriptor} may be overridden here.
 */
public class LgLeonDeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Model string for the T-Mobile variant, and the only entry this descriptor adds to
     * modelNumbers.
     */
    public static final String TMOBILE = "LG-H345";

    /**
     * super(...) must run first, so the test types added here are applied on top of the parent's
     * setup.
     */
    public LgLeonDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Leon";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null rather than a key name, so this model names no software-number location.
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return "ro.lge.swversion";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.BACK;
    }

    @Override
    public RecordSource getSecondaryMicrophoneRecordSource() {
        // Builds a new RecordSource on every call, wrapping the VOICE_COMMUNICATION input for the
        // second microphone.
        return new RecordSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    @Override
    public String getPath() {
        return "lg_leon";
    }
}

/*
 * Describes one landscape tablet model for the diagnostics framework. The constructor passes the
 * shared descriptor and Android context to the base class, registers the tests this model offers
 * and records one supported model number. The overrides return fixed values that callers read when
 * running tests or showing device details. No field is added beyond the constant, so each getter
 * returns the same value on every call.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxyTab4101DeviceDescriptor extends LandscapeTabletDeviceDescriptor {

    /**
     * Model number that the constructor registers as supported under the matching carrier
     * constant; being public static, it can be read without an instance.
     */
    public static final String USC = "SM-T537R4";

    /**
     * Java requires the super call first, and the inherited state that addTestType and
     * modelNumbers use must exist before this constructor fills it.
     */
    public SamsungGalaxyTab4101DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);
        this.addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        this.addTestType(TestTypes.TestType.INFRARED);
        this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        this.addTestType(TestTypes.TestType.SD_CARD);
        this.addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        this.addTestType(TestTypes.TestType.HOME_BUTTON);
        this.addTestType(TestTypes.TestType.BACK_BUTTON);
        this.addTestType(TestTypes.TestType.AUDIO_STEREO);
        this.addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);

        // A single entry ties the model constant to its carrier and marks it supported.
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_4_10_1";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean skipBackCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean hasReceiverSpeaker() {
        return false;
    }

    /**
     * Semicolon-separated key=value pairs; this model uses the mic_spk path, where the 8.0 and S2
     * 9.7 descriptors use mic2_spk.
     */
    @Override
    public String getMainMicrophoneLoopbackOnParameters() {
        return "factory_test_loopback=on;factory_test_path=mic_spk;factory_test_type=packet";
    }

    /**
     * Front 270 and back 90 differ by 270 - 90 = 180 degrees, so the two cameras' natural angles
     * are half a turn apart.
     */
    @Override
    public int getFrontCameraNaturalAngleOffset() {
        return 270;
    }

    @Override
    public int getBackCameraNaturalAngleOffset() {
        return 90;
    }

    /**
     * Both read locations are Android system property names, not file paths: gsm.version.baseband
     * here and ro.build.display.id for the build number below.
     */
    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Tab 4 10.1";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * Null gives no read location for the software number or version, unlike the baseband and
     * build number above.
     */
    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

}

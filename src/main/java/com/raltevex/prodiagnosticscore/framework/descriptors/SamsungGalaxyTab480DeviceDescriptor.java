/*
 * Describes one portrait tablet model for the diagnostics framework. The constructor hands the
 * shared descriptor and context to the tablet base, registers this model's tests and adds one
 * supported model number. The overrides give fixed answers, except the grip sensor list, which
 * depends on the running Android release. The GRIP_SENSOR test added in the constructor goes with
 * getGripSensors, which supplies the sensor entry for it.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyTab480DeviceDescriptor extends TabletDeviceDescriptor {

    /**
     * Model number added as supported for its carrier in the constructor.
     */
    public static final String TMOBILE = "SM-T337T";

    /**
     * The super call must come first so the inherited test list and modelNumbers are ready to be
     * filled.
     */
    public SamsungGalaxyTab480DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);
        this.addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        this.addTestType(TestTypes.TestType.GRIP_SENSOR);
        this.addTestType(TestTypes.TestType.INFRARED);
        this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        this.addTestType(TestTypes.TestType.SD_CARD);
        this.addTestType(TestTypes.TestType.BACK_BUTTON);
        this.addTestType(TestTypes.TestType.HOME_BUTTON);
        this.addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        this.addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_4_8_0";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() { return true; }

    @Override
    public boolean skipBackCameraAutoFocus() { return true; }

    @Override
    public boolean hasReceiverSpeaker() {
        return false;
    }

    /**
     * Returns a string resource id, not text; the label is looked up in the app's resources.
     */
    @Override
    public int getMainMicrophonePosition() {
        return R.string.top;
    }

    /**
     * Builds a new one-entry list on every call, so a caller that changes it does not affect later
     * calls.
     */
    @Override
    public List<GripSensor> getGripSensors() {
        List<GripSensor> list = new ArrayList<>();
        // The grip sensor type differs on Android 4.4.4
        if ( Build.VERSION.RELEASE.equals("4.4.4")) {
            list.add(new GripSensor(0x10018));
        } else {
            list.add(new GripSensor(0x11));
        }
        return list;
    }

    /**
     * Uses the mic2_spk path, where the Tab 4 10.1 and Tab S 10.5 descriptors use mic_spk.
     */
    @Override
    public String getMainMicrophoneLoopbackOnParameters() {
        return "factory_test_loopback=on;factory_test_path=mic2_spk;factory_test_type=packet";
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
    public String getCommercialName() {
        return "Galaxy Tab 4 8.0";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * Null gives no read location for the software number or version.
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

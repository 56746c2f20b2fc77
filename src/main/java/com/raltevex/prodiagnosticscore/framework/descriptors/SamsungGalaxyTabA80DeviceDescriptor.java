/*
 * Describes one portrait tablet model for the diagnostics framework. The constructor passes the
 * shared descriptor and context to the tablet base, registers this model's tests and adds one
 * supported model number. HALL_IC and GRIP_SENSOR are registered together with getHallSensors and
 * getGripSensors, which supply the sensor entries those tests use. The remaining overrides return
 * constants.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyTabA80DeviceDescriptor extends TabletDeviceDescriptor {

    /**
     * Model number added as supported for its carrier in the constructor.
     */
    public static final String TMOBILE = "SM-T357T";

    /**
     * The super call runs first so the inherited test list and modelNumbers exist before the tests
     * and model number are added.
     */
    public SamsungGalaxyTabA80DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);
        this.addTestType(TestTypes.TestType.FIND_MY_MOBILE);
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
        this.addTestType(TestTypes.TestType.HALL_IC);
        this.addTestType(TestTypes.TestType.GRIP_SENSOR);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_a_8_0";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    /**
     * Headset position is overridden here and in the S2 9.7 descriptor; the other tablets in this
     * set keep the inherited value.
     */
    @Override
    public HeadsetPosition getHeadsetPosition() {
        return HeadsetPosition.BOTTOM;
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
     * A string resource id, resolved to text from resources rather than returned as text.
     */
    @Override
    public int getMainMicrophonePosition() {
        return R.string.top;
    }

    /**
     * Builds a new list on each call, holding one entry made of two numbers and a path under
     * /sys/class.
     */
    @Override
    public List<HallSensor> getHallSensors() {
        List<HallSensor> list = new ArrayList<>();
        list.add(new HallSensor(115, -25, "/sys/class/sec/sec_key/hall_detect"));
        return list;
    }

    /**
     * Two fixed entries with no release check, unlike the Tab 4 8.0 descriptor, which picks one
     * entry by Android release.
     */
    @Override
    public List<GripSensor> getGripSensors() {
        List<GripSensor> list = new ArrayList<>();
        list.add(new GripSensor(0x10027));
        list.add(new GripSensor(0x10018));
        return list;
    }

    /**
     * Semicolon-separated key=value pairs using the mic2_spk path.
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
        return "Galaxy Tab A 8.0";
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

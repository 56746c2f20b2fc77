/*
 * Describes one portrait tablet model for the diagnostics framework. The constructor passes the
 * shared descriptor and context to the tablet base, registers this model's tests, including
 * SIM_CARD, FINGERPRINT and HALL_IC, and adds one supported model number. The hall and grip sensor
 * overrides build fresh lists of fixed entries on each call, and the other overrides return
 * constants. The SOFTKEY_BACKLIGHT test goes with doesSoftkeyBacklightRequiresScreenTouch.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyTabS297DeviceDescriptor extends TabletDeviceDescriptor {

    /**
     * Model number added as supported for its carrier in the constructor.
     */
    public static final String TMOBILE = "SM-T817T";

    /**
     * The super call runs first so the inherited test list and modelNumbers exist before they are
     * filled.
     */
    public SamsungGalaxyTabS297DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);
        this.addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        this.addTestType(TestTypes.TestType.SD_CARD);
        this.addTestType(TestTypes.TestType.SIM_CARD);
        this.addTestType(TestTypes.TestType.BACK_BUTTON);
        this.addTestType(TestTypes.TestType.HOME_BUTTON);
        this.addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        this.addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        this.addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        this.addTestType(TestTypes.TestType.MOTION_SENSORS);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);
        this.addTestType(TestTypes.TestType.HALL_IC);
        this.addTestType(TestTypes.TestType.FINGERPRINT);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_s2_9_7";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    /**
     * Bottom headset position, as in the Tab A 8.0 descriptor.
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
     * Builds a new two-entry list on each call, one entry per path under /sys/class, so callers
     * get both entries in this order.
     */
    @Override
    public List<HallSensor> getHallSensors() {
        List<HallSensor> list = new ArrayList<>();
        list.add(new HallSensor(930, -30, "/sys/class/sec/sec_key/hall_accessory_detect"));
        // 19.85 is a double literal, and the cast turns it into a float for this argument; the
        // first entry passes int literals instead.
        list.add(new HallSensor((float)19.85, 1597, "/sys/class/sec/sec_key/hall_detect"));
        return list;
    }

    /**
     * The same two fixed entries as the Tab A 8.0 descriptor, with no release check.
     */
    @Override
    public List<GripSensor> getGripSensors() {
        List<GripSensor> list = new ArrayList<>();
        list.add(new GripSensor(0x10027));
        list.add(new GripSensor(0x10018));
        return list;
    }

    /**
     * Returns true to go with the SOFTKEY_BACKLIGHT test registered in the constructor.
     */
    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    /**
     * Semicolon-separated key=value pairs using the mic2_spk path.
     */
    @Override
    public String getMainMicrophoneLoopbackOnParameters() {
        return "factory_test_loopback=on;factory_test_path=mic2_spk;factory_test_type=packet";
    }

    /**
     * Android system property names: gsm.version.baseband for the baseband and ro.build.display.id
     * for the build number below.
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
        return "Galaxy Tab S2 9.7";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * Null gives no read location for the software number or version, unlike the two property
     * names above.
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

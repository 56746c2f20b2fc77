/*
 * Describes one tablet model to the diagnostics framework. It gives fixed answers for where
 * version data is read, the device's names, its button and headset layout, and its hall and grip
 * sensor settings, and it lists the tests to run. The constructor lets the parent set up shared
 * state, then adds this model's test types and registers its single model number in the inherited
 * modelNumbers list. isTestSupported narrows the inherited decision by rejecting receiver speaker
 * tests before it asks the parent. The hall and grip sensor getters build fresh lists on every
 * call.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.tests.ReceiverSpeakerTest;

import java.util.ArrayList;
import java.util.List;

/**
 * SamsungGalaxyTabS2DeviceDescriptor -  SM-T818T (T-Mobile)
 * -------------------------------
 * Defines the Samsung Galaxy Tab S2 as a landscape-orientation
 * tablet device. Supports T-Mobile carrier.
 *
 */
public class SamsungGalaxyTabS2DeviceDescriptor extends LandscapeTabletDeviceDescriptor {

    /**
     * Contains the ModelNumber for Samsung Galaxy Tab S2 (T-Mobile).
     */
    public static final String TMOBILE = "SM-T818T";


    /* Abstract methods unique to this device */

    @Override
    public String getBasebandVersionReadLocation() {
        // Returns a system property key, not the baseband value itself, so reading the property is
        // left to the caller.
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Tab S2";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    /**
     * The result is one string of three semicolon-separated key=value pairs; keep that form if a
     * setting is added or changed.
     */
    @Override
    public String getMainMicrophoneLoopbackOnParameters() {

        /* Factory loopback test routed through microphone 2 to the speaker */
        return "factory_test_loopback=on;factory_test_path=mic2_spk;factory_test_type=packet";

    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_s2_9_7";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // No software number location exists for this model, so callers get null rather than a key
        // and must check for it.
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public boolean skipBackCameraAutoFocus() {
        return true;  // Doesn't try to lock the AutoFocus
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;    // Doesn't try to lock the AutoFocus
    }

    /* End Abstract methods unique to this device */

    public SamsungGalaxyTabS2DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        // The parent constructor runs first, so the test types added below go on top of whatever
        // it set up.
        super(deviceDescriptor, context);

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
        this.addTestType(TestTypes.TestType.LIGHT_SENSOR);
        this.addTestType(TestTypes.TestType.MOTION_SENSORS);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);
        this.addTestType(TestTypes.TestType.HALL_IC);
        this.addTestType(TestTypes.TestType.GRIP_SENSOR);
        this.addTestType(TestTypes.TestType.FINGERPRINT);

        // This is the only model number registered, and it is marked SUPPORTED; another variant
        // would need its own constant and its own entry here.
        this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public boolean isTestSupported(Test test) {

        // Checked before the parent is asked, so a receiver speaker test is rejected even if an
        // inherited rule would allow it. Every other test falls through to the parent's decision.
        if (test instanceof ReceiverSpeakerTest) {
            return false;   // No receiver speaker
        }

        return super.isTestSupported(test);

    }

    @Override
    public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public HeadsetPosition getHeadsetPosition() {
        return HeadsetPosition.BOTTOM;
    }

    @Override
    public List<HallSensor> getHallSensors() {
        // A new list is built on each call, so a caller can change it without affecting later
        // results.
        List<HallSensor> hallSensors = new ArrayList<HallSensor>();
        // The first sensor is read from the hall_accessory_detect sysfs file and the second from
        // hall_detect. Both float pairs go straight into the HallSensor constructor.
        hallSensors.add(new HallSensor(930.0f, -30.0f, "/sys/class/sec/sec_key/hall_accessory_detect"));
        hallSensors.add(new HallSensor(19.85f, 1597.0f, "/sys/class/sec/sec_key/hall_detect"));
        return hallSensors;
    }

    @Override
    public List<GripSensor> getGripSensors() {
        List<GripSensor> gripSensors = new ArrayList<GripSensor>();
        // Two grip sensors, each identified only by the integer given to GripSensor, in a list
        // that is rebuilt on each call.
        gripSensors.add(new GripSensor(65575));
        gripSensors.add(new GripSensor(65560));
        return gripSensors;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;   // The softkey backlight needs a screen touch to turn on
    }

}

/*
 * Describes the Samsung Galaxy Note 8 to the diagnostics framework. The constructor registers
 * tests that include the iris scanner, grip sensor, force-touch home button, Bixby button and OTG,
 * plus two unlocked model strings. The overrides return fixed facts that other framework code
 * reads: system property keys, hall and grip sensor data, a battery capacity figure, the headset
 * jack position and behaviour flags such as restarting after a SIM card is inserted.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyNote8DeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model Pattern for Selection */
    public static final String MODEL_PATTERN = "N950";

    /** Model for SIM-Unlocked version for Canada */
    public static final String UNLOCKED_CANADA = "SM-N950W";
    /** Model for SIM-Unlocked version for US */
    public static final String UNLOCKED_USA = "SM-N950U";

    public SamsungGalaxyNote8DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The parent constructor runs first. Every addTestType call and the modelNumbers entries
        // below build on the state it sets up.
        super(descriptor, context);

        // Insert Tester Specific Data
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        addTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.FORCE_TOUCH_HOME_BUTTON);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.GRIP_SENSOR);
        addTestType(TestTypes.TestType.S_PEN);
        addTestType(TestTypes.TestType.IRIS_SCANNER);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.OTG);
        addTestType(TestTypes.TestType.HALL_IC);
        addTestType(TestTypes.TestType.BIXBY_BUTTON);

        // Fill constant data
        modelNumbers.add(new ModelNumber(UNLOCKED_CANADA, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
        // The Canadian and US strings both map to the same UNLOCKED carrier, so only the model
        // string tells them apart.
        modelNumbers.add(new ModelNumber(UNLOCKED_USA, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Note 8";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // System property key from which the build number is read.
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // System property key from which the baseband version is read.
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as does the software number location below, so callers must handle a
        // missing location.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert() {
        // Returns true, like the Note 7 descriptor.
        return true;
    }

    @Override
    public List<HallSensor> getHallSensors() {
        // Uses the same two sysfs files as the Note 5 descriptor, with different values: 80 and
        // 200 here against 40 and 700 there.
        List<HallSensor> sensors = new ArrayList<>();
        sensors.add(new HallSensor(80f, 2200f, "/sys/class/sec/sec_key/hall_detect"));
        sensors.add(new HallSensor(1330f, 200f, "/sys/class/sec/sec_key/certify_hall_detect"));
        return sensors;
    }

    @Override
    public List<GripSensor> getGripSensors() {
        // Returns one grip sensor, built from a single integer sensor type, in a new list on each
        // call.
        List<GripSensor> sensors = new ArrayList<>();
        // Vendor-specific grip sensor type
        sensors.add(new GripSensor(65560));

        return sensors;
    }

    @Override
    public int getBatteryCapacity() {
        // Returns a fixed capacity figure of 3300 as a plain int.
        return 3300;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_note_8";
    }

    @Override
    public HeadsetPosition getHeadsetPosition() {
        // Reports the headset jack as being at the bottom of the device.
        return HeadsetPosition.BOTTOM;
    }
}

/*
 * Describes the Samsung Galaxy Note 5 to the diagnostics framework. The constructor registers the
 * hardware tests that apply to this phone and the carrier model strings it supports. The overrides
 * return fixed device facts: the manufacturer and name, the system property keys for the build and
 * baseband versions, the LED colours, the hall sensor files and some per-device test behaviour
 * flags. All values are constants except the LED instructions, which are loaded from app resources
 * each time they are asked for.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyNote5DeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for T-Mobile version */
    public static final String TMOBILE = "SM-N920T";
    /** Model for AT&T version */
    public static final String ATT = "SAMSUNG-SM-N920A";
    /** Model for Verizon version */
    public static final String VERIZON = "SM-N920V";

    public SamsungGalaxyNote5DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // Java runs the parent constructor first. Everything below adds to state the parent class
        // holds: the test type registry through addTestType, and the inherited modelNumbers list.
        super(descriptor, context);

        // Insert Tester Specific Data
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.FLOATING_TOUCH);
        addTestType(TestTypes.TestType.HALL_IC);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.S_PEN);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // Fill constant data
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        // Each model string is paired with its carrier and marked SUPPORTED. The AT&T string
        // carries a SAMSUNG- prefix that the other two lack, and it is stored exactly as written.
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Note 5";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // Key of the Android system property that holds the build display id, from which the build
        // number is read.
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // Key of the Android system property that holds the baseband version.
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as does the software number location below, so any caller must handle a
        // null location.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getLedInstructions() {
        // Resolves the string through the framework singleton's application context each time it
        // is called, not through the context passed to the constructor.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getString(R.string.led_test_initial_instructions_red_green_blue);
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new list of three entries on every call, in the order red, green, blue. A
        // caller can change the returned list without affecting later calls.
        List<Integer> list = new ArrayList<>();
        list.add(Color.RED);
        list.add(Color.GREEN);
        list.add(Color.BLUE);
        return list;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public List<HallSensor> getHallSensors() {
        // Two hall sensors, each built from two float values and the sysfs file it is read from.
        // The main detect file and the certify detect file are separate. The Note 8 descriptor
        // uses the same two files with different values: 80 and 200 there against 40 and 700 here.
        List<HallSensor> list = new ArrayList<>();
        list.add(new HallSensor(40f, 2200f, "/sys/class/sec/sec_key/hall_detect"));
        list.add(new HallSensor(1330f, 700f, "/sys/class/sec/sec_key/certify_hall_detect"));
        return list;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_note_5";
    }
}

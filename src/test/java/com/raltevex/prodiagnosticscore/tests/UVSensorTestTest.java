/*
 * Runs the UV sensor test on a phone model that offers a UV sensor in the private sensor range,
 * passing a uviThreshold of 3 as an argument. A reading equal to the threshold passes, a reading
 * below it fails, and a phone without the sensor fails without any reading at all.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The UV sensor test on the Galaxy Note 4, through the Samsung sensor extension's UV sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class UVSensorTestTest {

    private static final String NOTE_4 = "SM-N910T";
    /**
     * This is the first type above TYPE_DEVICE_PRIVATE_BASE, the range Android leaves to device
     * makers; the same value is used both to offer the sensor and to send its readings.
     */
    private static final int UV = Sensor.TYPE_DEVICE_PRIVATE_BASE + 1;

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void aReadingAtTheThresholdPasses() {
        SensorPhone phone = new SensorPhone(NOTE_4, UV);
        phone.run("UVSensorTest", SensorPhone.argument("uviThreshold", "3"));
        // Start is pressed before any reading is sent, in both cases that have the sensor.
        phone.activity.findViewById(R.id.startButton).performClick();

        // A reading of 3 equals the threshold of 3 and still passes, so the comparison includes
        // the threshold itself.
        phone.send(UV, 3f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void aReadingBelowTheThresholdFails() {
        SensorPhone phone = new SensorPhone(NOTE_4, UV);
        phone.run("UVSensorTest", SensorPhone.argument("uviThreshold", "3"));
        phone.activity.findViewById(R.id.startButton).performClick();

        phone.send(UV, 1f);
        phone.await(TestResult.TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void aMissingSensorFails() {
        // Only the model is given, so the phone offers no UV sensor and the test fails without
        // Start being pressed.
        SensorPhone phone = new SensorPhone(NOTE_4);
        phone.run("UVSensorTest");

        phone.await(TestResult.TestExecutionResult.FAIL);
    }
}

/*
 * Runs the grip sensor test on a SensorPhone posing as model SM-N950U, once with a sensor of type
 * GRIP registered and once without it. A grip reading of 5 followed by 0 passes. A phone without
 * the sensor fails without any reading being sent.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The grip sensor test on the model that has one, the Galaxy Note 8.
 */
@RunWith(RobolectricTestRunner.class)
public class GripSensorTestTest {

    private static final String NOTE_8 = "SM-N950U";
    // the Note 8's vendor grip sensor type
    private static final int GRIP = 65560;

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void holdingThePhonePasses() {
        // The extra GRIP argument registers a sensor of that type on the phone.
        // aMissingGripSensorFails leaves it out.
        SensorPhone phone = new SensorPhone(NOTE_8, GRIP);
        phone.run("GripSensorTest");

        // Sends a non-zero value and then zero, so the grip is applied and then released before
        // the pass is awaited.
        phone.send(GRIP, 5f);
        phone.send(GRIP, 0f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void aMissingGripSensorFails() {
        SensorPhone phone = new SensorPhone(NOTE_8);
        phone.run("GripSensorTest");

        phone.await(TestResult.TestExecutionResult.FAIL);
    }
}

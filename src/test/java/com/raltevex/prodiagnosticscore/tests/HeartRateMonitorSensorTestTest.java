/*
 * Checks the heart rate test on a SensorPhone posing as SM-N950U with two sensor setups. One uses
 * the platform heart rate sensor, and the other uses the two private-base sensors IR and RED. With
 * the heart rate sensor, a negative reading keeps the test measuring and a first rate is shown. A
 * repeat of that rate leaves the verdict open, and a different rate passes. With IR and RED and an
 * hrmThreshold of 100, three readings pass. The @Before step grants BODY_SENSORS before each case.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The heart rate test on the Galaxy Note 8, through the Samsung sensor extension's IR and red LED
 * sensors, or else through Android's heart rate sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorSensorTestTest {

    private static final String NOTE_8 = "SM-N950U";
    /**
     * Offsets 2 and 3 above TYPE_DEVICE_PRIVATE_BASE. The LED case registers sensors of these two
     * types on the phone.
     */
    private static final int IR = Sensor.TYPE_DEVICE_PRIVATE_BASE + 2;
    private static final int RED = Sensor.TYPE_DEVICE_PRIVATE_BASE + 3;

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @Before
    public void grantTheBodySensorsPermission() {
        // Grants the permission to the application before each case, ahead of the run that reads
        // the sensors.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BODY_SENSORS);
    }

    @org.junit.Test
    public void aSecondDifferentHeartRatePasses() {
        SensorPhone phone = new SensorPhone(NOTE_8, Sensor.TYPE_HEART_RATE);
        phone.run("HeartRateMonitorSensorTest");

        // still measuring, then a first rate
        phone.send(Sensor.TYPE_HEART_RATE, -1f);
        // After the -1 reading, the text must show Measuring before any rate arrives.
        TestEnvironment.idleUntil(() -> phone.test.getResultString().contains("Measuring"), 5000);
        phone.send(Sensor.TYPE_HEART_RATE, 72f);
        // The first real rate, 72, switches the text to the first-reading line.
        TestEnvironment.idleUntil(() -> phone.test.getResultString().startsWith("First reading"), 5000);
        // the same rate again is no proof of a live reading
        phone.send(Sensor.TYPE_HEART_RATE, 72f);
        // Waits until 500 ms of wall time have passed, within a 1500 ms limit, so the repeated 72
        // is handled before the check that the verdict is still open.
        long end = System.currentTimeMillis() + 500;
        TestEnvironment.idleUntil(() -> System.currentTimeMillis() >= end, 1500);
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, phone.test.getSystemResult());

        // 75 differs from the first reading of 72, and that difference is what produces the pass.
        phone.send(Sensor.TYPE_HEART_RATE, 75f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void aSteadyFingerOnTheLedSensorsPasses() {
        SensorPhone phone = new SensorPhone(NOTE_8, IR, RED);
        // Passes hrmThreshold as the string argument 100.
        phone.run("HeartRateMonitorSensorTest", SensorPhone.argument("hrmThreshold", "100"));

        // With the threshold at 100, one RED reading of 900 followed by IR readings of 1000 and
        // 1200 is enough for a pass.
        phone.send(RED, 900f);
        phone.send(IR, 1000f);
        phone.send(IR, 1200f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }
}

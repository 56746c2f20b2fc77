/*
 * Checks the single-value sensor tests through SensorPhone, which sets up a phone offering the
 * given sensor types, runs a named test and feeds it readings. Verdicts are polled with
 * TestEnvironment.idleUntil, which calls its condition again and again until it holds or the time
 * runs out. Where a reading is sent inside that condition, it is sent again on every poll until
 * the verdict arrives.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The single-value sensor tests, shown by the temperature test with its shipped limits.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleSensorTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void aRoomTemperaturePassesAndAnOvenTemperatureFails() {
        // No model string is passed, only the sensor type the phone offers.
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_AMBIENT_TEMPERATURE);
        phone.run("TemperatureSensorTest");

        // Sending inside the condition repeats the reading on every poll, so the test gets a value
        // whenever it starts listening; 22 °C lies within the shipped limits and gives PASS.
        TestEnvironment.idleUntil(() -> {
            phone.send(Sensor.TYPE_AMBIENT_TEMPERATURE, 22f);
            return phone.test.getSystemResult() == TestResult.TestExecutionResult.PASS;
        }, 5000);
        // The result string opens with the reading at one decimal place followed by the unit; more
        // text may follow it.
        assertTrue(phone.test.getResultString().startsWith("Temperature: 22.0 °C"));

        // The same running test then fails on 80 °C, so a later reading replaces the earlier
        // verdict.
        TestEnvironment.idleUntil(() -> {
            phone.send(Sensor.TYPE_AMBIENT_TEMPERATURE, 80f);
            return phone.test.getSystemResult() == TestResult.TestExecutionResult.FAIL;
        }, 5000);
    }

    @org.junit.Test
    public void aSensorThatReportsNothingFailsAtItsTimeout() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_RELATIVE_HUMIDITY);
        phone.run("RelativeHumiditySensorTest");
        // a reading of 0 counts as no reading
        phone.send(Sensor.TYPE_RELATIVE_HUMIDITY, 0f);

        // The verdict here can only come from the test's timeout, which await waits out.
        phone.await(TestResult.TestExecutionResult.FAIL);
        // assertEquals compares the whole string, so nothing may be added to the no-value message.
        assertEquals("The sensor gave no value.", phone.test.getResultString());
    }

    @org.junit.Test
    public void aSingleReadingIsTaken() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_AMBIENT_TEMPERATURE);
        phone.run("TemperatureSensorTest");
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The event must be sent only after the test has registered as a listener, because the
        // shadow delivers only to the listeners it holds at that moment; the test object is itself
        // the listener.
        TestEnvironment.idleUntil(() -> shadowOf(sensorManager).hasListener((SensorEventListener) phone.test), 5000);

        // a sensor that reports on change sends one reading while the temperature holds
        Sensor sensor = phone.sensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        // A single event, sent straight through the shadow rather than through the phone's send,
        // is enough for PASS, so the test must not wait for a second reading.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {22f}).setTimestamp(System.nanoTime()).build(), sensor);
        phone.await(TestResult.TestExecutionResult.PASS);
    }
}

/*
 * Feeds light and proximity readings through a SensorPhone and checks the results of the light,
 * proximity and combined sensor tests. Each case builds a SensorPhone with a null first argument
 * and the sensor types to offer, runs the named test, sends values with send, and waits with await
 * for PASS or FAIL. A bright reading followed by a dim one passes, as does far then near on the
 * proximity sensor. A light of 5000 fails, whether alone or alongside a far proximity reading.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The light and proximity sensor tests: light, then cover, the top of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LightSensorTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void roomLightThenACoveredSensorPasses() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_LIGHT);
        phone.run("LightSensorTest");

        phone.send(Sensor.TYPE_LIGHT, 800f);
        // A reading of 800 counts as open light, and the prompt to cover the sensor shows that
        // this step is done.
        TestEnvironment.idleUntil(() -> phone.test.getResultString().startsWith("Cover the sensor"), 5000);
        // 20 lux is low enough to count as the sensor being covered.
        phone.send(Sensor.TYPE_LIGHT, 20f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void aLightAboveTheRangeFails() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_LIGHT);
        phone.run("LightSensorTest");

        // 5000 is out of the accepted range, so the test fails without reaching the cover step.
        phone.send(Sensor.TYPE_LIGHT, 5000f);
        phone.await(TestResult.TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void theProximitySensorPassesOnceFarAndNear() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_PROXIMITY);
        phone.run("ProximitySensorTest");

        // 5 reads as far; the later 0 reads as near.
        phone.send(Sensor.TYPE_PROXIMITY, 5f);
        TestEnvironment.idleUntil(() -> phone.test.getResultString().contains("Far"), 5000);
        phone.send(Sensor.TYPE_PROXIMITY, 0f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void bothSensorsPassTogether() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY);
        phone.run("ProximityAndLightSensorTest");

        // Both sensors get their uncovered readings before the far prompt is awaited.
        phone.send(Sensor.TYPE_LIGHT, 800f);
        phone.send(Sensor.TYPE_PROXIMITY, 5f);
        TestEnvironment.idleUntil(() -> phone.test.getResultString().contains("Far"), 5000);
        phone.send(Sensor.TYPE_LIGHT, 20f);
        phone.send(Sensor.TYPE_PROXIMITY, 0f);
        phone.await(TestResult.TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void bothSensorsFailOnALightAboveTheRange() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY);
        phone.run("ProximityAndLightSensorTest");

        // The out-of-range light fails the combined test even though the proximity reading is an
        // ordinary far one.
        phone.send(Sensor.TYPE_LIGHT, 5000f);
        phone.send(Sensor.TYPE_PROXIMITY, 5f);
        phone.await(TestResult.TestExecutionResult.FAIL);
    }
}

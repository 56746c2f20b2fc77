/*
 * Checks that the loopback vibration test passes only when the linear accelerometer swings enough
 * on every axis while the vibrator runs. runWhileShaking adds the sensor, starts the test and
 * waits for the vibrator shadow to report vibrating. It then sends two readings of opposite sign
 * whose difference on each axis equals the requested swing, and waits for the test to stop. A
 * swing of 0.3 on each axis passes, while 0.2 on z leaves the result INCOMPLETE.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LoopbackVibrationTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /** Runs the test while the linear accelerometer swings by the given amounts on x, y and z. */
    private static Test runWhileShaking(float... swing) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        sensors.addSensor(accelerometer);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Test test = AudioTestSupport.create("LoopbackVibrationTest");
        AudioTestSupport.start(test);

        // Readings are only sent once the vibrator is on, so they fall inside the vibration.
        AudioTestSupport.runUntil(() -> shadowOf(vibrator).isVibrating(), 3000);
        // Sign -1 and then +1 give mirrored readings. For a swing of 0.3, x gets -0.15 and then
        // 0.15, a peak-to-peak of 0.3.
        for (int sign = -1; sign <= 1; sign += 2) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {sign * swing[0] / 2, sign * swing[1] / 2, sign * swing[2] / 2}).build());
        }
        // Waits up to 8000 for the test to end on its own.
        AudioTestSupport.runUntil(() -> !test.isRunning(), 8000);
        return test;
    }

    @org.junit.Test
    public void passesWhenTheVibrationShakesEveryAxis() {
        assertEquals(TestExecutionResult.PASS, runWhileShaking(0.3f, 0.3f, 0.3f).getSystemResult());
    }

    @org.junit.Test
    public void doesNotPassWhenOneAxisSwingsTooLittle() {
        // Only z differs from the passing case, so a 0.2 swing on one axis is too little for the
        // test to accept.
        assertEquals(TestExecutionResult.INCOMPLETE, runWhileShaking(0.3f, 0.3f, 0.2f).getSystemResult());
    }
}

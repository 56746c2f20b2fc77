package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.util.List;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accelerometer tests and the motion sensor base that they share.
 */
@RunWith(RobolectricTestRunner.class)
public class AccelerometerTestTest {

    private static final String NOTE_8 = "SM-N950U";

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static final Argument SHORT_HOLD = SensorPhone.argument(AccelerometerTest.WAIT_STABLE_TIME, "50");

    @org.junit.Test
    public void holdingEachTargetPasses() {
        SensorPhone phone = new SensorPhone(env, null, Sensor.TYPE_ACCELEROMETER);
        AccelerometerTest test = (AccelerometerTest) phone.run("AccelerometerTest", SHORT_HOLD);

        holdTargets(phone, test, TestResult.TestExecutionResult.PASS, null);
        assertEquals(6, test.getTargetList().size());
    }

    @org.junit.Test
    public void aPhoneWithoutTheSensorFails() {
        // the Note 8 lists the accelerometer test, whatever sensors this phone has
        SensorPhone phone = new SensorPhone(env, NOTE_8);
        phone.run("AccelerometerTest");

        phone.await(TestResult.TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void theVisualTestPassesAfterTheLastTarget() {
        SensorPhone phone = new SensorPhone(env, null, Sensor.TYPE_ACCELEROMETER);
        // disabled for the device lists, so only the chooser runs it
        AccelerometerTest test = (AccelerometerTest) phone.choose("VisualAccelerometerTest", SHORT_HOLD);

        holdTargets(phone, test, TestResult.TestExecutionResult.PASS, null);
    }

    @org.junit.Test
    public void theMagnetometerPassesWithinItsRange() {
        SensorPhone phone = magnetometerPhone();
        AccelerometerTest test = (AccelerometerTest) phone.run("AccelerometerMagnetometerTest", SHORT_HOLD);

        holdTargets(phone, test, TestResult.TestExecutionResult.PASS, new float[] {30, -20, 40});
    }

    @org.junit.Test
    public void theMagnetometerFailsNearItsMaximum() {
        SensorPhone phone = magnetometerPhone();
        AccelerometerTest test = (AccelerometerTest) phone.run("AccelerometerMagnetometerTest", SHORT_HOLD);

        // within 80 of the maximum range of 1000
        holdTargets(phone, test, TestResult.TestExecutionResult.FAIL, new float[] {30, -921, 40});
    }

    private SensorPhone magnetometerPhone() {
        SensorPhone phone = new SensorPhone(env, null, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(phone.sensor(Sensor.TYPE_MAGNETIC_FIELD)).setMaximumRange(1000);
        return phone;
    }

    /**
     * Tilts the phone to each target that the test shows, until the test reaches the result.
     */
    private static void holdTargets(SensorPhone phone, AccelerometerTest test,
            TestResult.TestExecutionResult result, float[] magneticField) {
        TestEnvironment.idleUntil(() -> {
            List<AccelerometerTest.Target> targets = test.getTargetList();
            if (!targets.isEmpty()) {
                AccelerometerTest.Target target = targets.get(targets.size() - 1);
                float[] values = new float[3];
                // the sensor reads the reverse of the tilt
                values[target.getAxis().getIndex()] = -target.getTarget();
                phone.send(Sensor.TYPE_ACCELEROMETER, values);
            }
            if (magneticField != null) {
                phone.send(Sensor.TYPE_MAGNETIC_FIELD, magneticField);
            }
            return test.getSystemResult() == result;
        }, 10000);
    }
}

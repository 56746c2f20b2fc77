/*
 * Drives the accelerometer, magnetometer, gyroscope and combined motion tests. It reads the move
 * each test asks for from its details image path and sends matching sensor readings. MOVE takes
 * the sensor, axis and direction from image names ending in forms such as _x_positive.png. follow
 * polls this over and over, sending face-up gravity, near-zero rotation and a chosen magnetic
 * field, with one value changed for the asked move, until the expected result arrives. Arguments
 * shorten hold and steady times so targets lock quickly. Other cases cover a missing sensor, a
 * field near the magnetometer's maximum, a hold delayed by interference, and the gyroscope's
 * wrong-axis warning.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The motion sensor tests: accelerometer, magnetometer, gyroscope and their combinations. The phone
 * is moved as each test's panel shows, as its user would move it.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionSensorBaseTestTest {

    private static final String NOTE_8 = "SM-N950U";
    /**
     * The per-axis gyroscope rate sent when no turn is asked: small but not zero.
     */
    private static final float STILL = 0.01f;
    /**
     * The rate for an asked turn, with its sign giving the direction.
     */
    private static final float TURN = 2f;
    /**
     * Group 1 is the sensor, group 2 the axis letter and group 3 the direction word. For example,
     * "gyroscope_x_counterclockwise.png" gives gyroscope, x and counterclockwise. find lets any
     * path prefix come before the name.
     */
    private static final Pattern MOVE =
            Pattern.compile("(gyroscope|magnetometer|accelerometer).*_([xyz])_([a-z]+)\\.png");

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Sets AccelerometerTest's stable-wait argument to 50 so each target is held only briefly.
     */
    private static final Argument SHORT_HOLD = SensorPhone.argument(AccelerometerTest.WAIT_STABLE_TIME, "50");

    @org.junit.Test
    public void theAccelerometerPassesOnceEachTargetIsHeld() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_ACCELEROMETER);
        AccelerometerTest test = (AccelerometerTest) phone.run("AccelerometerTest", SHORT_HOLD);

        follow(phone, TestResult.TestExecutionResult.PASS, null);
        // A pass must leave the negative Z target locked.
        assertTrue(test.getNegativeZTarget().isLocked());
    }

    @org.junit.Test
    public void aPhoneWithoutTheSensorFails() {
        // the Note 8 lists the accelerometer test, whatever sensors this one has
        SensorPhone phone = new SensorPhone(NOTE_8);
        // No sensor types are given, so the accelerometer the test needs is absent.
        phone.run("AccelerometerTest");

        phone.await(TestResult.TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void theVisualAccelerometerPassesAfterTheLastTarget() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_ACCELEROMETER);
        // disabled for the device lists, so only the chooser runs it
        phone.choose("VisualAccelerometerTest", SHORT_HOLD);

        follow(phone, TestResult.TestExecutionResult.PASS, null);
    }

    @org.junit.Test
    public void theAccelerometerMagnetometerPassesWithinTheMagnetometerRange() {
        SensorPhone phone = magnetometerPhone();
        phone.run("AccelerometerMagnetometerTest", SHORT_HOLD);

        // Every value is far from the range of 1000 that magnetometerPhone sets.
        follow(phone, TestResult.TestExecutionResult.PASS, new float[] {30, -20, 40});
    }

    @org.junit.Test
    public void theAccelerometerMagnetometerFailsNearTheMagnetometerMaximum() {
        SensorPhone phone = magnetometerPhone();
        phone.run("AccelerometerMagnetometerTest", SHORT_HOLD);

        // within 80 of the maximum range of 1000
        follow(phone, TestResult.TestExecutionResult.FAIL, new float[] {30, -921, 40});
    }

    @org.junit.Test
    public void theAccelerometerMagnetometerFailsWithoutAMagnetometer() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_ACCELEROMETER);
        // the phone's own test list leaves it out, so only the chooser runs it
        phone.choose("AccelerometerMagnetometerTest", SHORT_HOLD);

        // The chooser still runs the test, and with no magnetometer it must fail.
        follow(phone, TestResult.TestExecutionResult.FAIL, null);
    }

    @org.junit.Test
    public void theMagnetometerPassesWithTheMagnetOnEachSide() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_MAGNETIC_FIELD);
        phone.run("MagnetometerTest", SensorPhone.argument("waitStableTimeInMs", "50"));

        follow(phone, TestResult.TestExecutionResult.PASS, null);
    }

    @org.junit.Test
    public void theMagnetometerHoldStartsOnlyOnceAnInterferenceHasGone() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_MAGNETIC_FIELD);
        // A 1000 ms hold makes the delay after the interference measurable.
        Test test = phone.run("MagnetometerTest", SensorPhone.argument("waitStableTimeInMs", "1000"));
        // Waits for the first magnetometer prompt, then builds the field that meets it. The axis
        // letter minus 'x' gives index 0 to 2, so "_y_negative" sets placed[1] to -60.
        TestEnvironment.idleUntil(() -> MOVE.matcher(String.valueOf(test.getDetailsImagePath())).find(), 5000);
        String first = test.getDetailsImagePath();
        Matcher move = MOVE.matcher(first);
        move.find();
        float[] placed = new float[3];
        placed[move.group(2).charAt(0) - 'x'] = move.group(3).equals("positive") ? 60 : -60;

        // a magnet too near, for longer than the hold
        long interferenceEnd = System.nanoTime() + 1500000000L;
        TestEnvironment.idleUntil(() -> {
            // A strong z field of 500 is sent on every poll while the interference lasts.
            phone.send(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, 500);
            return System.nanoTime() > interferenceEnd;
        }, 5000);
        // If the hold had counted during the interference, the next prompt would come sooner. At
        // least 1e9 ns after the correct field shows the hold started only after the interference
        // ended.
        long placedAt = System.nanoTime();
        TestEnvironment.idleUntil(() -> {
            phone.send(Sensor.TYPE_MAGNETIC_FIELD, placed);
            String image = String.valueOf(test.getDetailsImagePath());
            return MOVE.matcher(image).find() && !image.equals(first);
        }, 5000);
        assertTrue(System.nanoTime() - placedAt >= 1000000000L);
    }

    @org.junit.Test
    public void theGyroscopeWarnsOfAWrongTurnAndPassesOnceEachTurnIsMade() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_GYROSCOPE);
        GyroscopeTest test = (GyroscopeTest) phone.run("GyroscopeTest",
                SensorPhone.argument("phoneSteadyTimerInMs", "100"),
                SensorPhone.argument("rotationCompletedThreshold", "30"));

        // the first turn asked for is counterclockwise about X: turn the other way
        TestEnvironment.idleUntil(() -> {
            // Only while the x counterclockwise image is shown does x get -TURN, the opposite
            // turn. Otherwise the phone is still. Polling runs until the test flags a big value on
            // the wrong axis.
            boolean firstTurn = String.valueOf(test.getDetailsImagePath()).endsWith("x_counterclockwise.png");
            phone.send(Sensor.TYPE_GYROSCOPE, firstTurn ? -TURN : STILL, STILL, STILL);
            return test.getBigValueOnWrongAxis();
        }, 40000);
        // The warning is the latest dialog. Its neutral button is pressed before follow carries on
        // with the real turns.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        follow(phone, TestResult.TestExecutionResult.PASS, null);
    }

    @org.junit.Test
    public void theMotionSensorsPassAfterTheirSequence() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
        // A rotation threshold of 30 keeps each completed turn short.
        phone.run("MotionSensorTest", SensorPhone.argument("rotationCompletedThreshold", "30"));

        follow(phone, TestResult.TestExecutionResult.PASS, null);
    }

    private SensorPhone magnetometerPhone() {
        SensorPhone phone = new SensorPhone(null, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        // The range of 1000 is what the near-maximum case is measured against.
        shadowOf(phone.sensor(Sensor.TYPE_MAGNETIC_FIELD)).setMaximumRange(1000);
        return phone;
    }

    /**
     * Moves the phone as the test's panel shows until the test reaches the result. Between moves the
     * phone lies still, face up, in the given magnetic field.
     */
    private static void follow(SensorPhone phone, TestResult.TestExecutionResult result, float[] field) {
        Test test = phone.test;
        TestEnvironment.idleUntil(() -> {
            // Face up means gravity on z only.
            float[] gravity = {0, 0, SensorManager.GRAVITY_EARTH};
            float[] rotation = {STILL, STILL, STILL};
            // A null field stands for no magnetic field at all.
            float[] magnet = field != null ? field : new float[] {0, 0, 0};
            Matcher move = MOVE.matcher(String.valueOf(test.getDetailsImagePath()));
            if (move.find()) {
                // The axis letter minus 'x' maps x, y and z to 0, 1 and 2.
                int axis = move.group(2).charAt(0) - 'x';
                // Counterclockwise counts as the positive direction, like positive.
                boolean positive = move.group(3).equals("positive") || move.group(3).equals("counterclockwise");
                if (move.group(1).equals("gyroscope")) {
                    rotation[axis] = positive ? TURN : -TURN;
                } else if (move.group(1).equals("magnetometer")) {
                    magnet = new float[3];
                    // The asked magnet side replaces the given field completely: 60 on one axis
                    // and zero elsewhere.
                    magnet[axis] = positive ? 60 : -60;
                } else {
                    // the accelerometer reads the reverse of the tilt
                    gravity = new float[3];
                    // For example, "_x_positive" gives gravity of {-9.80665, 0, 0}.
                    gravity[axis] = positive ? -SensorManager.GRAVITY_EARTH : SensorManager.GRAVITY_EARTH;
                }
            }
            // All three sensors get a reading on every poll, so whichever ones the test listens to
            // keep getting fresh values.
            phone.send(Sensor.TYPE_ACCELEROMETER, gravity);
            phone.send(Sensor.TYPE_GYROSCOPE, rotation);
            phone.send(Sensor.TYPE_MAGNETIC_FIELD, magnet);
            // Polling stops at the expected result or after 40000.
            return test.getSystemResult() == result;
        }, 40000);
    }
}

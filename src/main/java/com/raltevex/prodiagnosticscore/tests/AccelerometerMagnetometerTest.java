/*
 * Extends the accelerometer test with a magnetometer check. Setup registers a listener on the
 * default magnetic field sensor, and each reading passes through per-axis averagers whose valid
 * averages are kept as samples. After the inherited accelerometer verification,
 * accelVerificationCompleted keeps rescheduling itself on a timer state until at least 40 averaged
 * X samples exist. It then fails any axis whose absolute averaged value exceeds the sensor's
 * maximum range minus 80. The magnetometerPassed flag links the two checks: the setSystemResult
 * override holds back PASS until the magnetometer check has passed, while FAIL goes through at
 * once.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.ValueAverager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccelerometerMagnetometerTest extends AccelerometerTest {
    /**
     * One averager per axis, rebuilt in setup, that smooths raw magnetometer readings before they
     * become samples.
     */
    private Map<Axis, ValueAverager> averagers2;
    /**
     * Averaged readings per axis, appended only when the averager reports a valid average; the
     * size of the X list decides when evaluation runs.
     */
    private Map<Axis, List<Float>> axisSamples;

    private SensorEventListener magnetometerListener;
    private Sensor magnetometer;

    private final Object lock = new Object();

    /**
     * Set only when no axis has a sample over the limit; setSystemResult reads it to hold back
     * PASS results.
     */
    private boolean magnetometerPassed;

    @Override
    public void init() {
        super.init();
        setName(R.string.accelerometer_magnetometer_test_label);
        setDescription(R.string.accelerometer_magnetometer_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_accelerometer_magnetometer.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_accelerometer_magnetometer.png"));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setup() {
        super.setup();

        // Cleared on each setup so a rerun cannot inherit an earlier pass; the maps below are
        // rebuilt for the same reason.
        magnetometerPassed = false;

        averagers2 = new ConcurrentHashMap<>();
        axisSamples = new ConcurrentHashMap<>();
        for (Axis axis : Axis.values()) {
            averagers2.put(axis, new ValueAverager(20));
            // Synchronized lists, because the sensor callback appends to them while the evaluation
            // loops read them.
            axisSamples.put(axis, Collections.synchronizedList(new ArrayList<Float>()));
        }

        SensorManager sm = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);

        if (null != sm) {
            magnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // With no magnetic field sensor, no listener is registered and the samples stay empty,
            // so accelVerificationCompleted reports FAIL.
            if (null != magnetometer) {
                magnetometerListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        recordValues(event.values);
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {

                    }
                };
                sm.registerListener(magnetometerListener, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
        else {
            logger.log(Logger.Level.ERROR, "Sensor manager is null");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void teardown() {
        super.teardown();
        SensorManager sm = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        if (null != sm) {
            sm.unregisterListener(magnetometerListener);
        }
    }

    /**
     * Runs for every sensor event, taking each axis's value from the event array at that axis's
     * index, and holds the lock so the evaluation loops never see a list mid-update.
     */
    private void recordValues(float[] values) {
        synchronized (lock) {
            for (Axis axis : averagers2.keySet()) {
                ValueAverager averager = averagers2.get(axis);
                averager.insertValue(values[axis.getIndex()]);
                if (averager.isAverageValid()) {
                    axisSamples.get(axis).add(averager.getAverage());
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public TestState accelVerificationCompleted() {
        TestState nextState = super.accelVerificationCompleted();
        StringBuilder str = new StringBuilder(getResultString());
        str.append("<br>");

        // The count is the size of the averaged X list, so a missing sensor leaves it at zero.
        final int errorCount = updateTargetErrors();

        // Evaluate only once enough averaged X axis samples have been collected
        if (errorCount >= 40) {
            SensorManager sm = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
            if (null != sm) {
                // Unregistering first stops new readings, so the lists no longer grow while they
                // are checked.
                sm.unregisterListener(magnetometerListener);
            } else {
                logger.log(Logger.Level.ERROR, "Sensor manager is null in accelVerificationCompleted");
            }
            // Samples exist only if the listener ran, so the magnetometer is non-null here.
            // Example: a maximum range of 1200 gives a limit of 1120, and an averaged sample of
            // -1130 fails its axis because its absolute value is compared.
            float sensorMaximum = Math.abs(magnetometer.getMaximumRange());
            logger.log(Logger.Level.INFO, "Magnetometer test maximum range is %1$f", sensorMaximum);
            boolean xFail = false;
            boolean yFail = false;
            boolean zFail = false;
            String xFormatString = getContext().getString(R.string.accelerometer_magnetometer_test_value);
            String valueFormat = xFormatString;
            String failHtml = getContext().getString(R.string.fail_html);

            synchronized (lock) {
                for (Float x : axisSamples.get(Axis.X)) {
                    float posx = Math.abs(x);
                    // The comparison is strict, so a sample exactly at the limit passes; every
                    // offending sample is logged, though one is enough to set the flag.
                    if (posx > (sensorMaximum - 80.0f)) {
                        xFail = true;
                        Log.i("AccelerometerMagnetometerTest", String.format("Magnetometer X axis failure with value of %1$f when maximum is %2$f", x, sensorMaximum - 80.0f));
                    }
                }
            }

            if (xFail) {
                str.append(String.format(valueFormat, Axis.X.getValue(), failHtml));
                str.append("<br>");
            }

            synchronized (lock) {
                for (Float y : axisSamples.get(Axis.Y)) {
                    float posy = Math.abs(y);
                    if (posy > (sensorMaximum - 80.0f)) {
                        yFail = true;
                        Log.i("AccelerometerMagnetometerTest", String.format("Magnetometer Y axis failure with value of %1$f when maximum is %2$f", y, sensorMaximum - 80.0f));
                    }
                }
            }

            if (yFail) {
                str.append(String.format(valueFormat, Axis.Y.getValue(), failHtml));
                str.append("<br>");
            }

            synchronized (lock) {
                for (Float z : axisSamples.get(Axis.Z)) {
                    float posz = Math.abs(z);
                    if (posz > (sensorMaximum - 80.0f)) {
                        zFail = true;
                        Log.i("AccelerometerMagnetometerTest", String.format("Magnetometer Z axis failure with value of %1$f when maximum is %2$f", z, sensorMaximum - 80.0f));
                    }
                }
            }

            if (zFail) {
                str.append(String.format(valueFormat, Axis.Z.getValue(), failHtml));
                str.append("<br>");
            }

            // The flag is set before PASS is reported so that the override forwards it.
            if (!(xFail || yFail || zFail)) {
                magnetometerPassed = true;
                str.append(getContext().getString(R.string.magnetometer_test_completed));
                str.append(" - ");
                str.append(getContext().getString(R.string.pass_html));
                setResults(str.toString());
                setSystemResult(TestResult.TestExecutionResult.PASS);
            }
            else {
                setSystemResult(TestResult.TestExecutionResult.FAIL);
            }

        } else if (null == magnetometer) {
            logger.log(Logger.Level.ERROR, "Magnetometer sensor is not available");
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        } else {
            str.append(getContext().getString(R.string.accelerometer_magnetometer_test_waiting));
            // Reschedules this same method with a delay of 500 through the timer state, so the
            // check repeats until 40 X samples exist.
            nextState = new TimerTestState(this, "ACCEL_VERIFICATION_COMPLETED", "accelVerificationCompleted", 500);
        }

        // Runs on every path, so the results always show either the waiting message or the
        // per-axis failure lines.
        setResults(str.toString());

        return nextState;
    }

    private int updateTargetErrors() {
        return axisSamples.get(Axis.X).size();
    }

    @Override
    public void setSystemResult(TestResult.TestExecutionResult result) {
        // Discards PASS, including any PASS set by the superclass, until magnetometerPassed is
        // true; FAIL and all other results go through unchanged.
        if (result == TestResult.TestExecutionResult.PASS && !magnetometerPassed) {
            return;
        }
        super.setSystemResult(result);
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }
}

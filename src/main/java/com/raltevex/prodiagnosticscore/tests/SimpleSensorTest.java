/*
 * Runs a sensor check for subclasses, which supply the sensor type, accepted range, timeout,
 * sample count and output format. setup creates a ValueAverager, records the start time and
 * registers the test as a listener for the default sensor of that type. onSensorChanged feeds each
 * event's first value into the averager, under a lock shared with getSensorValue. getFirstRunState
 * fails at once when no sensor was found. Otherwise waitForFirstValue polls every 250 ms until the
 * average is non-zero or the timeout passes, and updateValue then rechecks the average against the
 * limits every 250 ms. teardown unregisters the listener.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.ValueAverager;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

/**
 * Base class for simple sensor checks; the test registers itself as a
 * {@link SensorEventListener} and uses pluggable methods to ask what sensor to test, how long to
 * wait for a first value before failing, and what the accepted value range is.
 * 
 */
public abstract class SimpleSensorTest extends Test implements SensorEventListener {
    // Use a value averager to help cut down on variation
    private ValueAverager valueAverager;

    // State
    private Sensor sensor;
    /**
     * Set with System.nanoTime in setup and compared with getSensorTimeout, so subclasses give the
     * timeout in nanoseconds.
     */
    private long startTime;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();
        // A new averager is created on each setup, sized by the subclass sample count.
        valueAverager = new ValueAverager(getNumberOfSampleToAverage());

        // Capturing start time to prevent test to go on forever if sensor is broken
        startTime = System.nanoTime();

        SensorManager sensorManager = (SensorManager) getContext().getSystemService(
                Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Check if manager can access sensor
            sensor = sensorManager.getDefaultSensor(getSensorType());
            if (sensor != null) {
                // Registered only when a sensor exists; otherwise sensor stays null and
                // getFirstRunState turns that into FAIL.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        } else {
            logger.log(Logger.Level.ERROR, "Sensor manager is null");
        }
    }

    @Override
    public void teardown() {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(
                Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Removes this listener from every sensor, which also covers the case where setup
            // registered nothing.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public TestState getFirstRunState() {
        if (sensor != null) {
            return new TestState(this, "WAIT_FOR_FIRST_VALUE", "waitForFirstValue");
        } else {
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            // The missing-or-broken text is used for unsupported models, and the plain broken text
            // for supported ones.
            if (!DeviceDescriptorManager.getInstance().getDeviceDescriptor().isModelSupported()) {
                setResults(getContext().getString(R.string.sensor_broken_or_missing));
            } else {
                setResults(getContext().getString(R.string.sensor_broken));
            }
            return null;
        }
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    public TestState waitForFirstValue() {
        // A zero average counts as no value yet, so a sensor that truly reads 0 waits here until
        // the timeout. Example: a timeout of 5000000000 fails about 5 s after setup, after roughly
        // 20 polls at 250 ms.
        if (getSensorValue() != 0) {
            return new TestState(this, "UPDATE_VALUE", "updateValue");
        } else if (System.nanoTime() - startTime >= getSensorTimeout()) {
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            setResults(getContext().getString(R.string.simple_sensor_test_no_values));
            return null;
        }
        setResults(getContext().getString(R.string.simple_sensor_test_waiting_for_value));
        return new TimerTestState(this, "WAIT_FOR_FIRST_VALUE", "waitForFirstValue",
                250);
    }

    public TestState updateValue() {
        float sensorVal = getSensorValue();

        Resources res = getContext().getResources();
        String format = getSensorFormat();
        String passOrFail = res.getString(R.string.fail_html);
        String passOrFailString = res.getString(R.string.pass_html);
        // Both limits are inclusive: with limits 0 and 10, an average of 10.0 passes and 10.1
        // fails.
        if (sensorVal >= getSensorLowerLimit() && sensorVal <= getSensorUpperLimit()) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            passOrFail = passOrFailString;
        } else {
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }

        // The subclass format receives the float average first and then the pass or fail HTML
        // string.
        setResults(String.format(format, sensorVal, passOrFail));
        // Keeps rechecking, so the system result follows the latest average rather than the first
        // value that fell in range.
        return new TimerTestState(this, "UPDATE_VALUE", "updateValue", 250);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // getSensorValue takes the same lock, so an insert and an average read never overlap.
        synchronized (valueAverager) {
            // Only the first component of each event's values is used.
            valueAverager.insertValue(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    protected float getSensorValue() {
        synchronized (valueAverager) {
            return valueAverager.getAverage();
        }
    }

    protected abstract void setSensorUpperLimit(float limit);

    protected abstract void setSensorLowerLimit(float limit);

    protected abstract float getSensorUpperLimit();

    protected abstract float getSensorLowerLimit();

    protected abstract int getSensorType();

    protected abstract String getSensorFormat();

    protected abstract long getSensorTimeout();

    protected abstract int getNumberOfSampleToAverage();

    @Override
    public boolean setArgument(Argument argument) {
        // lowerLimit and upperLimit are parsed as floats and passed to the subclass setters; any
        // other name is handed to the base class.
        if (argument.equals("lowerLimit")) {
            setSensorLowerLimit(Argument.getFloatValue(argument.getValue()));
            return true;
        } else if (argument.equals("upperLimit")) {
            setSensorUpperLimit(Argument.getFloatValue(argument.getValue()));
            return true;
        } else {
            return super.setArgument(argument);
        }
    }
}

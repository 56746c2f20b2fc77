package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;
import com.google.common.util.concurrent.AtomicDouble;

/**
 * Test for checking the proper operation of the proximity sensor.
 *
 */
public class ProximitySensorTest extends Test {

    /**
     * Proximity sensor, or null if none is available.
     */
    private Sensor proximitySensor;

    /**
     * Last proximity value read from the sensor.
     */
    private AtomicDouble proximityValue;

    /**
     * Set by buildProximitySensorString: coverPassed after a far reading, uncoverPassed after a
     * near one. They are cleared only in setup, so a pass stays once both have been seen.
     */
    private boolean coverPassed;
    private boolean uncoverPassed;

    private DeviceDescriptor deviceDescriptor;

    /**
     * Replaced on every setup. Teardown unregisters whichever listener was registered last.
     */
    private SensorEventListener sensorListener;

    /**
     * Initialize this Test. This is executed once during initialization of ProDiagnostics.
     */
    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.proximity_sensor_test_label);
        setDescription(R.string.proximity_sensor_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_proximity_sensor.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_proximity_sensor.png"));
        setDetailsImage("images/test_panels/proximity_sensor_test.png");

        proximitySensor = null;
        // NaN marks that no reading has arrived. The AtomicDouble holds it as a double, and the
        // float getter returns NaN again.
        proximityValue = new AtomicDouble(Float.NaN);
    }

    /**
     * Returns the activity class that will be used to display this test
     * @return activity class for this proximity sensor test
     */
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    /**
     * Initializes state for the purpose of taking future sensor readings. When the method returns
     * a valid sensor is available to take readings, or no sensor is available.
     */
    @Override
    public void setup() {
        super.setup();
        // Reset so that a rerun waits for a fresh reading and must see both far and near again.
        proximityValue.set(Float.NaN);
        coverPassed = false;
        uncoverPassed = false;

        // Show immediate feedback to the user to let them know something is happening
        setResults(getContext().getString(R.string.proximity_sensor_test_wait_first_value));

        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // If this is null, no listener is registered and getFirstRunState fails the test.
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor != null) {
                sensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // Sensor callbacks and the state methods may run on different threads, so
                        // the value goes through the synchronized, atomic setter.
                        setProximityValue(event.values[0]);
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        // Ignore for now.
                    }
                };
                sensorManager.registerListener(sensorListener, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            logger.log(Logger.Level.ERROR,"Sensor manager is null");
        }
    }

    /**
     * Tears down the proximity sensor test. Sensor is disabled.
     */
    @Override
    public void teardown() {
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Determines whether the proximity sensor test can be executed.
     * @return first run state if proximity sensor is available on the device, otherwise null
     */
    @Override
    public TestState getFirstRunState() {

        // Relies on setup having looked up the sensor. Before setup this is null and the test
        // fails.
        if (proximitySensor == null) {
            setResults(getContext().getString(R.string.proximity_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        // The first check comes after 500 ms, then every 100 ms until a value arrives.
        return new TimerTestState(this, "WAIT_PROXIMITY_SENSOR_VALUE", "waitFirstValue", 500);
    }

    /**
     * Waits until the proximity sensor has reported a first value.
     */
    public TestState waitFirstValue() {
        // Float.compare treats NaN as equal to NaN, whereas == would never be true.
        if (Float.compare(getProximityValue(), Float.NaN) == 0) {
            return new TimerTestState(this, "WAIT_PROXIMITY_SENSOR_VALUE", "waitFirstValue", 100);
        }

        return new TestState(this, "READ_PROXIMITY_SENSOR_VALUE", "readProximitySensor");
    }

    /**
     * Takes a reading from the proximity sensor. The test passes once the sensor has reported both
     * a far and a near value.
     */
    public TestState readProximitySensor() {
         // This cannot be NaN because waitFirstValue advances only after a real reading. The cast
         // truncates, so 4.9 becomes 4 before the threshold check.
         int proximityValue = (int) getProximityValue();

        StringBuilder message = buildProximitySensorString(new StringBuilder(), proximityValue);

        // Polling continues every 250 ms after passing, and later readings do not reset PASS.
        if (isPassed()) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            setResults(message.append(" - ").append(getContext().getString(R.string.pass_html)).toString());
            return new TimerTestState(this, "READ_PROXIMITY_SENSOR_VALUE", "readProximitySensor", 250);
        }

        // Not passed yet
        setResults(message.toString());

        return new TimerTestState(this, "READ_PROXIMITY_SENSOR_VALUE", "readProximitySensor", 250);
    }

    /**
     * Builder method for the proximity sensor string. This is also called from the Proximity and Light
     * sensor tests to avoid duplicate code.
     *
     * @param builder string builder
     * @param proximityValue proximity value read from the sensor
     * @return string builder
     */
    public StringBuilder buildProximitySensorString(StringBuilder builder, int proximityValue) {
        // Generate string
        if (proximityValue > deviceDescriptor.getProximitySensorThreshold()) {
            // A reading above the descriptor threshold counts as far. The user is told to cover
            // the sensor, and coverPassed is set.
            builder.append(getContext().getString(R.string.proximity_sensor_test_cover_sensor));
            builder.append(getContext().getString(R.string.proximity_sensor_test_show_value));
            builder.append(" ");
            builder.append(getContext().getString(R.string.proximity_sensor_test_far));
            coverPassed = true;
        }
        else {
            // A reading at or below the threshold counts as near. With a threshold of 3, a reading
            // of 3 is near.
            builder.append(getContext().getString(R.string.proximity_sensor_test_uncover_sensor));
            builder.append(getContext().getString(R.string.proximity_sensor_test_show_value));
            builder.append(" ");
            builder.append(getContext().getString(R.string.proximity_sensor_test_near));
            uncoverPassed = true;
        }
        // The same builder is returned, so callers may pass one that already holds text.
        return builder;
    }

    /**
     * Indicates whether the test has passed or not.
     *
     * @return true if sensor has been covered and uncovered
     */
    public boolean isPassed() {
        // Order does not matter: one far reading and one near reading, in either order, pass the
        // test.
        return coverPassed && uncoverPassed;
    }

    /**
     * @param value proximity sensor value
     */
    public synchronized void setProximityValue(float value) {
        proximityValue.set(value);
    }

    /**
     * @return proximity sensor value last set
     */
    public synchronized float getProximityValue() {
        return (float) proximityValue.get();
    }

    /**
     * @return proximity sensor instance
     */
    public Sensor getProximitySensor() {
        return proximitySensor;
    }

    /**
     * Returns the type of this test.
     *
     * @return test type
     */
    @Override
    public TestTypes.TestType getTestType() { return TestTypes.TestType.PROXIMITY_SENSOR; };

    /**
     * Returns the support level (not supported, experimental, enabled, supported) of this test for
     * the device.
     *
     * @return test support
     */
    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    /**
     * Returns whether or not this Test is subjective (i.e., requires results from a human) or not.
     *
     * @return true if subjective test
     */
    @Override
    public boolean isSubjective() {
        return false;
    }

    /**
     * Returns the message shown in the instruction dialog for this test.
     *
     * @return string resource id of the instruction message
     */
    @Override
    public int getInstructionDialogMessage() {
        return R.string.proximity_sensor_test_instruction_dialog;
    }

    /**
     * Returns whether or not this Test should automatically rotate the Activity to match the physical
     * rotation of the device.
     *
     * @return true if image can rotate
     */
    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    /**
     * Returns the (optional) Precondition State to run before the first run state.
     *
     * @return returns precondition test state or null if none
     */
    @Override
    public TestState getPreconditionState() {
        return null;
    }

}

/*
 * Runs a hardware check on every grip sensor listed in the device descriptor. init loads the
 * sensor list, and setup registers a SensorEventListener for each sensor the SensorManager can
 * find. Each listener stores the sensor's latest reading and marks that sensor passed once it
 * reads zero. getFirstRunState fails at once if a sensor is missing or none are configured;
 * otherwise a timer state drives readGripSensor, which rebuilds the HTML status text and schedules
 * itself again every 250 ms. teardown unregisters the listeners and clears the passed flags.
 */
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

import java.util.ArrayList;
import java.util.List;

public class GripSensorTest extends Test
{
    private DeviceDescriptor deviceDescriptor;
    /**
     * Sensors from the descriptor; each holds a latest reading and a passed flag, written by the
     * listeners and read by buildGripSensorString and isPassed.
     */
    private List<DeviceDescriptor.GripSensor> gripSensors;
    /**
     * Listeners registered in setup, kept so that teardown unregisters exactly these.
     */
    private List<SensorEventListener> sensorListeners;
    /**
     * Set in setup when a configured sensor id has no matching device sensor; getFirstRunState
     * then fails the test.
     */
    private boolean sensorNotFound;

    @Override
    public void init()
    {
        super.init();
        // The descriptor must be fetched first because the icon, panel and sensor lookups below
        // use it.
        this.deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.grip_sensor_test_label);
        setDescription(R.string.grip_sensor_test_description);
        setIconImage(this.deviceDescriptor.getFileDrawable("images/test_icons/test_icon_grip_sensor.png"));
        setThumbnail(this.deviceDescriptor.getFileDrawable("images/test_icons/test_icon_grip_sensor.png"));
        setDetailsImage("images/test_panels/grip_sensor_test.png");
        this.gripSensors = this.deviceDescriptor.getGripSensors();
        this.sensorListeners = new ArrayList<>();
    }

    @Override
    public Class<? extends TestActivity> getActivityClass()
    {
        return BasicTestActivity.class;
    }

    @Override
    public void setup()
    {
        super.setup();


        SensorManager sensorManager =
            (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null)
        {
            for (DeviceDescriptor.GripSensor sensor: this.gripSensors)
            {
                // The descriptor's id is passed as a sensor type; getDefaultSensor returns null
                // when the device has no sensor of that type.
                Sensor lightSensor = sensorManager.getDefaultSensor(sensor.getId());

                if (lightSensor != null) {
                    SensorEventListener lightSensorListener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent sensorEvent) {
                            // Only values[0] is used, and each event overwrites the stored
                            // reading, so the status text follows the current held or released
                            // state.
                            sensor.setValue(sensorEvent.values[0]);

                            // A reading of zero means the sensor is being held
                            if (sensor.getValue() == 0) {
                                // Passing is latched: a later nonzero reading leaves the flag set,
                                // and only teardown clears it.
                                sensor.setPassed(true);
                            }
                        }

                        @Override
                        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        }
                    };

                    sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    // Listeners are stored only after registration, so teardown never unregisters
                    // a listener that was never registered.
                    this.sensorListeners.add(lightSensorListener);
                }
                else
                {
                    // A missing sensor does not stop the loop; the other sensors still get
                    // listeners, but the flag fails the whole test.
                    logger.log(Logger.Level.ERROR, "Could not find sensor with id " + sensor.getId());
                    this.sensorNotFound = true;
                }
            }
        }
        else
        {
            // With no manager, no listeners are registered and sensorNotFound stays false, so the
            // test starts polling but no sensor can pass.
            logger.log(Logger.Level.ERROR, "Sensor manager is null");
        }
    }

    @Override
    public void teardown()
    {
        SensorManager sensorManager =
            (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null)
        {
            for (SensorEventListener listener: this.sensorListeners)
            {
                sensorManager.unregisterListener(listener);
            }
        }

        for (DeviceDescriptor.GripSensor sensor: this.gripSensors)
        {
            // Clearing the flags means a later run must see each sensor held again before it
            // passes.
            sensor.setPassed(false);
        }
    }

    @Override
    public TestState getFirstRunState()
    {
        // A missing sensor, a null list or an empty list sets the open-fail text and a FAIL
        // result, and returns no state to run.
        if (sensorNotFound || this.gripSensors == null || this.gripSensors.isEmpty())
        {
            setResults(getContext().getString(R.string.grip_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }
        else
        {
            // Names readGripSensor as the method for the first poll, with a delay of 500.
            return new TimerTestState(this, "READ_GRIP_SENSOR_VALUE", "readGripSensor", 500);
        }
    }

    public TestState readGripSensor()
    {
        StringBuilder results = new StringBuilder();

        results = buildGripSensorString(results);

        // PASS is set once every sensor has passed, but both branches reschedule the same state so
        // that the display keeps updating.
        if (isPassed())
        {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            setResults(results.append("<br>").toString());
            return new TimerTestState(this, "READ_GRIP_SENSOR_VALUE", "readGripSensor", 250);
        }
        else
        {
            setResults(results.toString());
            return new TimerTestState(this, "READ_GRIP_SENSOR_VALUE", "readGripSensor", 250);
        }
    }

    /**
     * Appends the instructions, two breaks, then one line per sensor, numbered from 1. For
     * example, with sensor 1 reading 5 and not yet passed and sensor 2 reading 0 and passed, the
     * lines are "Grip Sensor #1: released" and "Grip Sensor #2: hold - pass". A reading above zero
     * shows released, and zero or below shows hold.
     */
    public StringBuilder buildGripSensorString(StringBuilder results)
    {
        results.append(getContext().getString(R.string.grip_sensor_test_instructions));
        results.append("<br>");
        results.append("<br>");
        int sensorNumber = 1;

        for (DeviceDescriptor.GripSensor sensor: this.gripSensors)
        {
            results.append("Grip Sensor #" + sensorNumber + ":");
            if (sensor.getValue() > 0)
            {
                results.append(" ");
                results.append(getContext().getString(R.string.grip_sensor_test_status_released));

                if (sensor.isPassed())
                {
                    results.append(" - ");
                    results.append(getContext().getString(R.string.pass_html));
                }
                results.append("<br>");
            }
            else
            {
                results.append(" ");
                results.append(getContext().getString(R.string.grip_sensor_test_status_hold));

                if (sensor.isPassed())
                {
                    results.append(" - ");
                    results.append(getContext().getString(R.string.pass_html));
                }
                results.append("<br>");
            }
            sensorNumber++;
        }
        return results;
    }

    /**
     * Returns true only when every sensor's flag is set; an empty list gives true, but
     * getFirstRunState stops an empty list before any polling.
     */
    public boolean isPassed()
    {
        for (DeviceDescriptor.GripSensor sensor: this.gripSensors)
        {
            if (!sensor.isPassed())
            {
                return false;
            }
        }
        return true;
    }


    @Override
    public TestTypes.TestType getTestType()
    {
        return TestTypes.TestType.GRIP_SENSOR;
    }

    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean isSubjective()
    {
        // The result comes from the sensor readings alone, not from the operator's judgment.
        return false;
    }

    @Override
    public boolean isImageAutoRotate()
    {
        return false;
    }

    @Override
    public TestState getPreconditionState() { return null; }
}

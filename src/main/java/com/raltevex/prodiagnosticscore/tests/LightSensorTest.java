/*
 * Checks the ambient light sensor in two phases polled by framework timer states. The first phase
 * waits for a reading inside the uncovered range; the second waits for a different reading at or
 * below the covered upper bound. A listener registered in setup stores the latest reading through
 * synchronized accessors, and each state reads it, updates the on-screen text and reschedules
 * itself. A pass or fail leads to a final state that refreshes its message every 250 ms. The four
 * thresholds have defaults in init and can be replaced per device by the thresholds argument.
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
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.util.List;
import java.util.Map;

public class LightSensorTest extends Test
{

    /**
     * Stays null when there is no sensor manager or no light sensor. getFirstRunState then fails
     * at once.
     */
    private Sensor lightSensor;
    private SensorEventListener sensorListener;
    /**
     * Latest reading, NaN until the first event after setup. The sensor callback writes it and the
     * states read it, hence the synchronized accessors.
     */
    private float lightValue;
    /**
     * Reading accepted in the first phase. The second phase rejects a reading whose truncated
     * value equals it.
     */
    private float firstValue;
    private float lowerThresholdCovered;
    private float upperThresholdCovered;
    private float lowerThresholdUncovered;
    private float upperThresholdUncovered;
    private boolean passed;
    /**
     * Counts first-phase polls that found no reading yet (NaN). Once it exceeds 150, the test
     * gives up.
     */
    private int sampleCount;
    private DeviceDescriptor deviceDescriptor;

    public final static String THRESHOLDS_ARGUMENT_NAME = "thresholds";

    @Override
    public void init()
    {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.light_sensor_test_label);
        setDescription(R.string.light_sensor_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_light_sensor.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_light_sensor.png"));
        setDetailsImage("images/test_panels/light_sensor_test.png");
        lightSensor = null;
        lightValue = Float.NaN;
        // Defaults are 0–100 for the covered range and 500–2000 for the uncovered range.
        lowerThresholdCovered = 0;
        upperThresholdCovered = 100;
        lowerThresholdUncovered = 500;
        upperThresholdUncovered = 2000;
    }

    @Override
    public TestState getPreconditionState()
    {
        return null;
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
        // Reset on every run so the give-up count, the pass flag and the reading do not carry over.
        sampleCount = 0;
        passed = false;
        setLightValue(Float.NaN);

        // Open light sensor
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
        {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            if (lightSensor != null)
            {
                sensorListener = new SensorEventListener()
                {
                    @Override
                    public void onSensorChanged(SensorEvent event)
                    {
                        // values[0] of a TYPE_LIGHT event is the illuminance in lux.
                        setLightValue(event.values[0]);
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy)
                    {
                    }
                };

                sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        else
        {
            logger.log(Logger.Level.ERROR, "Sensor manager is null");
        }
    }

    @Override
    public void teardown()
    {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
        {
            // Stops the updates registered in setup.
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public boolean setArgument(Argument argument)
    {
        // Expects four integer strings per key, in the order lower covered, upper covered, lower
        // uncovered, upper uncovered. Lookup goes model, then lower-cased manufacturer, then "*".
        // For example, ["0","50","300","3000"] gives covered 0–50 and uncovered 300–3000. A list
        // of any other length keeps the current values.
        if (argument.getName().equals(LightSensorTest.THRESHOLDS_ARGUMENT_NAME))
        {
            Map<String, List<String>> thresholds = Argument.getHashMapList(argument);
            List<String> threshold = thresholds.get(deviceDescriptor.getModelNumber());
            if (threshold == null)
            {
                threshold = thresholds.get(deviceDescriptor.getDeviceManufacturer().toLowerCase());
            }
            if (threshold == null)
            {
                threshold = thresholds.get("*");
            }
            if (threshold != null && threshold.size() == 4)
            {
                lowerThresholdCovered = Integer.parseInt(threshold.get(0));
                upperThresholdCovered = Integer.parseInt(threshold.get(1));
                lowerThresholdUncovered = Integer.parseInt(threshold.get(2));
                upperThresholdUncovered = Integer.parseInt(threshold.get(3));
            }
            return true;
        }
        return super.setArgument(argument);
    }

    @Override
    public TestState getFirstRunState()
    {
        if (lightSensor == null)
        {
            setResults(getContext().getString(R.string.light_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }
        else
        {
            // The first poll comes after 500 ms; later first-phase polls come every 100 ms.
            return new TimerTestState(this, "WAIT_FIRST_LIGHT_SENSOR_VALUE", "waitFirstValue", 500);
        }
    }

    public TestState waitFirstValue()
    {
        String instruction = String.format(getContext().getString(R.string.light_sensor_test_wait_first_value),
                (int) lowerThresholdUncovered,
                (int) upperThresholdUncovered);
        // Before any event the reading is NaN, and (int) NaN is 0 in Java, so the screen shows 0.
        setResults(instruction + " " + (int) (getLightValue()));

        if (!didReadFirstValue())
        {
            // With 100 ms polls, this trips on the 151st NaN poll, about 15.5 s after start when
            // no event ever arrives.
            if (sampleCount > 150) // give up after 150 polls without a reading
            {
                setSystemResult(TestResult.TestExecutionResult.FAIL);
                return new TimerTestState(this, "FAIL_BAD_SENSOR", "failBadSensor", 250);
            }
            else if (getLightValue() > upperThresholdUncovered)
            {
                setSystemResult(TestResult.TestExecutionResult.FAIL);
                return new TimerTestState(this, "FAIL_HIGH_VALUE", "failHighValue", 250);
            }
            else
            {
                return new TimerTestState(this, "WAIT_FIRST_LIGHT_SENSOR_VALUE", "waitFirstValue", 100);
            }
        }
        else
        {
            return new TestState(this, "READ_LIGHT_SENSOR_VALUE", "waitSecondValueAndMinThreshold");
        }
    }

    /**
     * Accepts a reading only if it lies within the uncovered range and is non-zero; it then stores
     * the reading as firstValue and resets sampleCount. With the defaults, 800 is accepted, while
     * 300 keeps the test waiting without counting toward the limit.
     */
    public boolean didReadFirstValue()
    {
        if (Float.isNaN(getLightValue()))
        {
            sampleCount++;
            return false;
        }
        if (getLightValue() > upperThresholdUncovered)
        {
            return false;
        }
        if (getLightValue() >= lowerThresholdUncovered && getLightValue() <= upperThresholdUncovered && getLightValue() != 0.0F)
        {
            firstValue = getLightValue();
            sampleCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Polls every 250 ms with no counter, waiting until getSecondValue accepts the reading. It
     * then sets PASS and switches to the success display.
     */
    public TestState waitSecondValueAndMinThreshold()
    {
        StringBuilder instruction = new StringBuilder();

        if (deviceDescriptor.isLighSensorSlow())
        {
            instruction.append(getContext().getString(R.string.light_sensor_test_slow_sensor));
            instruction.append("<br><br>");
        }
        instruction.append(String.format(getContext().getString(R.string.light_sensor_test_show_value), (int) lowerThresholdCovered, (int) upperThresholdCovered));
        setResults(instruction.append(" ").append((int) (getLightValue())).toString());

        if (getSecondValue())
        {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            return new TimerTestState(this, "UPDATE_LIGHT_SENSOR_VALUE_AFTER_PASS", "successUpdateValues", 250);
        }
        else
        {
            return new TimerTestState(this, "UPDATE_LIGHT_SENSOR_VALUE_AFTER_PASS", "waitSecondValueAndMinThreshold", 250);
        }
    }

    /**
     * Truncates the reading before both checks. The reading must differ from firstValue and be
     * non-zero at or below upperThresholdCovered: with the defaults, 40 passes, while 0.7
     * truncates to 0 and is rejected.
     */
    public boolean getSecondValue()
    {
        int roundedValue = (int) (getLightValue());

        //second value is the same as first, it might be stuck
        if (roundedValue == firstValue)
        {
            return false;
        }
        //second value is within thresholds and non zero
        else if (roundedValue <= upperThresholdCovered && roundedValue != 0)
        {
            passed = true;
            return true;
        }
        return false;
    }

    /**
     * Final state after a pass. It keeps showing the live reading with the pass marker every 250
     * ms and never returns null.
     */
    public TestState successUpdateValues()
    {
        StringBuilder instruction = new StringBuilder();

        if (deviceDescriptor.isLighSensorSlow())
        {
            instruction.append(getContext().getString(R.string.light_sensor_test_slow_sensor));
            instruction.append("<br><br>");
        }
        instruction.append(String.format(getContext().getString(R.string.light_sensor_test_show_value), (int) lowerThresholdCovered, (int) upperThresholdCovered));

        setResults(instruction.append(" ").append((int) (getLightValue())).append(" - ").append(getContext().getString(R.string.pass_html)).toString());
        return new TimerTestState(this, "READ_LIGHT_SENSOR_VALUE", "successUpdateValues", 250);
    }

    /**
     * Final state after the give-up limit. It repeats the failure text with the current reading
     * every 250 ms.
     */
    public TestState failBadSensor()
    {
        setResults(getContext().getString(R.string.light_sensor_test_bad_sensor) + " " + (int) (getLightValue()) + " - " + getContext().getString(R.string.fail_html));
        return new TimerTestState(this, "READ_LIGHT_SENSOR_VALUE", "failBadSensor", 250);
    }

    /**
     * Final state after a too-bright first reading, refreshed every 250 ms like failBadSensor.
     */
    public TestState failHighValue()
    {
        setResults(getContext().getString(R.string.light_sensor_test_high_value) + " " + (int) (getLightValue()) + " - " + getContext().getString(R.string.fail_html));
        return new TimerTestState(this, "READ_LIGHT_SENSOR_VALUE", "failHighValue", 250);
    }

    ///////////////////////
    //*** Suite API  ***//
    ///////////////////////

    @Override
    public boolean isImageAutoRotate()
    {
        return false;
    }

    @Override
    public boolean isSubjective()
    {
        return false;
    }

    @Override
    public TestTypes.TestType getTestType()
    {
        return TestTypes.TestType.LIGHT_SENSOR;
    }

    ////////////////////////////////////////////
    //*** Getters //Setters for descriptor  ***//
    ////////////////////////////////////////////
    synchronized private void setLightValue(float lightValue)
    {
        this.lightValue = lightValue;
    }

    synchronized public float getLightValue()
    {
        return this.lightValue;
    }

    public float getLowerThresholdUncovered()
    {
        return lowerThresholdUncovered;
    }

    public void setLowerThresholdUncovered(float lowerThresholdUncovered)
    {
        this.lowerThresholdUncovered = lowerThresholdUncovered;
    }

    public float getUpperThresholdUncovered()
    {
        return upperThresholdUncovered;
    }

    public void setUpperThresholdUncovered(float upperThresholdUncovered)
    {
        this.upperThresholdUncovered = upperThresholdUncovered;
    }

    public float getLowerThresholdCovered()
    {
        return lowerThresholdCovered;
    }

    public void setLowerThresholdCovered(float lowerThresholdCovered)
    {
        this.lowerThresholdCovered = lowerThresholdCovered;
    }

    public float getUpperThresholdCovered()
    {
        return upperThresholdCovered;
    }

    public void setUpperThresholdCovered(float upperThresholdCovered)
    {
        this.upperThresholdCovered = upperThresholdCovered;
    }

    public Sensor getLightSensor()
    {
        return lightSensor;
    }

    /**
     * Set only by getSecondValue on a pass and cleared in setup.
     */
    public boolean isPassed()
    {
        return passed;
    }

    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public int getInstructionDialogMessage()
    {
        return R.string.light_sensor_test_instruction_dialog;
    }
}

/*
 * Runs a UV index check through the vendor sensor extension. setup initializes the extension and
 * its sensor manager, then looks up sensor type 1. The start button is enabled only when that
 * sensor exists; otherwise the open-fail message and a FAIL result are recorded. Pressing start
 * registers a trigger listener whose callback compares the last reported value with a threshold
 * and sets the result and the shown text. The threshold defaults to zero and can be set through an
 * argument. onStart uses the manager and sensor that setup fills in, so setup must succeed first.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.sensorextension.Ssensor;
import com.samsung.android.sdk.sensorextension.SsensorEvent;
import com.samsung.android.sdk.sensorextension.SsensorExtension;
import com.samsung.android.sdk.sensorextension.SsensorManager;
import com.samsung.android.sdk.sensorextension.StriggerEventListener;

public class UVSensorTest extends StartButtonTest implements
        StartButtonTestActivity.StartButtonInterface {

    private SsensorManager sensorManager;
    /**
     * Stays null when the lookup in setup fails; the start button is enabled only after this is
     * set.
     */
    private Ssensor sensor = null;
    /**
     * Minimum UV index for a pass. The default of zero lets any non-negative reading pass.
     */
    private float threshold;

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.uv_sensor_test_label);
        setDescription(R.string.uv_sensor_test_description);

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_led.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_led.png"));
        setDetailsImage("images/test_panels/heart_rate_monitor_test.png");

        threshold = 0f;

        // The button stays disabled until setup finds the sensor.
        setStartButtonState(false);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return StartButtonTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();

        SsensorExtension ssensorExtention = new SsensorExtension();
        // If the extension fails to initialize, setup ends with the open-fail message and a FAIL
        // result, leaving sensorManager and sensor unset.
        try {
            ssensorExtention.initialize(getContext());
        } catch (SsdkUnsupportedException e) {
            setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return;
        } catch (IllegalArgumentException e) {
            setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return;
        }

        try {
            // A failure to construct the manager is handled the same way as a failed
            // initialization.
            sensorManager = new SsensorManager(getContext(), ssensorExtention);
        } catch (IllegalArgumentException e) {
            setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return;
        } catch (NullPointerException e) {
            setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return;
        } catch (IllegalStateException e) {
            setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return;
        }

        // feature and sensor type 1 of the sensor extension
        if (ssensorExtention.isFeatureEnabled(1)) {
            sensor = sensorManager.getDefaultSensor(1);

            if (sensor != null) {
                setStartButtonState(true);
                setResults(getContext().getString(R.string.uv_sensor_test_instruction));
            } else {
                setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
                setSystemResult(TestResult.TestExecutionResult.FAIL);
            }
        } else {
            setResults(getContext().getString(R.string.uv_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.UV_SENSOR;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public void teardown() {
        // NO-OP
    }

    @Override
    public void onStart() {
        // The result is decided inside the callback, when the sensor reports, not at the moment
        // start is pressed.
        sensorManager.requestTriggerSensor(new StriggerEventListener() {
            @Override
            public void onTrigger(SsensorEvent event) {
                StringBuffer returnValues = new StringBuffer();

                returnValues.append("UV Index: ");

                // Every value is appended with no separator between them, but only the last one
                // decides the result. With an empty values array lastValue stays 0, which passes
                // only if the threshold is at most 0.
                float lastValue = 0f;
                for (int i = 0; i < event.values.length; i++) {
                    lastValue = event.values[i];
                    returnValues.append(event.values[i]);
                }

                // With threshold 3.0, a reading of 2.5 fails and gets the threshold message after
                // two line breaks, while 3.0 passes.
                if (lastValue >= UVSensorTest.this.threshold) {
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                } else {
                    returnValues.append("<br>");
                    returnValues.append("<br>");
                    returnValues.append(getContext().getString(R.string.uv_sensor_test_threshold_fail));
                    setSystemResult(TestResult.TestExecutionResult.FAIL);
                }

                setResults(returnValues.toString());
            }
        }, sensor);
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.start);
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public TestState getFirstRunState() {
        return null;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public boolean setArgument(Argument argument) {
        if (argument.equals("uviThreshold")) {
            // The argument's value is converted to a float by Argument.getFloatValue and replaces
            // the default threshold.
            threshold = Argument.getFloatValue(argument.getValue());
            return true;
        }

        // Any argument not handled here is passed on to the base class.
        return super.setArgument(argument);
    }
}

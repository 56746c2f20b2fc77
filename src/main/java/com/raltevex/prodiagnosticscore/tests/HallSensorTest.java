/*
 * Runs a hall sensor check. It shows instructions, waits for the operator to press start, then
 * reads each sensor described by the device descriptor and reports its value. init and setup load
 * the descriptor and sensor list and clear the started flag. getFirstRunState keeps polling itself
 * until onStart sets that flag, then hands over to displayResults, which polls for as long as the
 * state machine keeps running it. If a sensor path gives no output, the test switches to manual
 * pass/fail. If the device lists no sensors, it fails at once.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor.HallSensor;
import com.raltevex.prodiagnosticscore.framework.descriptors.ModelNumber;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.HallSensorTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class HallSensorTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {
    private DeviceDescriptor deviceDescriptor;
    private List<HallSensor> hallSensors;
    /**
     * Set only by onStart, and cleared by both init and setup; getFirstRunState checks it on each
     * poll to decide whether to keep waiting or move on to reading results.
     */
    private boolean started;

    @Override
    public void init() {
        super.init();

        // Fetched once here and reused by setup for the sensor list and by getTestSupport for the
        // carrier check.
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.hall_ic_test_label);
        setDescription(R.string.hall_ic_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_hall_sensor.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_hall_sensor.png"));
        setDetailsImage("images/test_panels/hall_sensor_test.png");
        started = false;
        setStartButtonState(true);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return HallSensorTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();
        // The list is reloaded on every setup, and getFirstRunState calls isEmpty on it, so setup
        // must run before the first state.
        hallSensors = deviceDescriptor.getHallSensors();
        started = false;
        setStartButtonState(true);
    }

    @Override
    public void teardown() {
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestState getFirstRunState() {
        // With no sensors described, the test fails with the not-found text, the start button is
        // disabled and null is returned, so no further state follows.
        if (hallSensors.isEmpty()) {
            setStartButtonState(false);
            setResults(getContext().getString(R.string.hall_ic_test_not_found));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        } else if (!canReadHallSensors(hallSensors)) {
            String resultText = getContext().getString(R.string.hall_ic_manual_test_instructions);
            String manualPassFail = getContext().getString(R.string.test_confirm_pass_repeat);
            setStartButtonVisibility(View.GONE);
            setControlsEnabled(true);
            setResults(resultText + "<br><br>" + manualPassFail);
        } else if (started) {
            return new TestState(this, "DISPLAY_RESULTS", "displayResults");
        } else {
            setResults(getContext().getString(R.string.hall_ic_test_instructions));
            // Waiting loop: each pass reruns canReadHallSensors, so every poll runs one read per
            // sensor until onStart flips started.
            return new TimerTestState(this, "GET_FIRST_RUN_STATE", "getFirstRunState", 500);
        }
        return null;
    }

    public TestState displayResults() {
        boolean test_passed = true;
        StringBuilder resultText = new StringBuilder();

        // Every poll reads all sensors again, so the displayed values track the sensors live.
        for (HallSensor hallSensor : hallSensors) {
            String sensorValue = readSensorValue(hallSensor);

            // A sensor is marked passed only on the exact text CLOSE, and nothing here clears the
            // flag. A sensor that read CLOSE once stays passed even if later reads differ.
            if ("CLOSE".equals(sensorValue)) {
                hallSensor.setPassed(true);
            }

            // Labels are 1-based from indexOf, so the second sensor shows as 2; a failed read
            // appends the text null, following Java string concatenation.
            resultText.append(String.format(getContext().getString(R.string.hall_ic_test_status), hallSensors.indexOf(hallSensor) + 1) + " " + sensorValue);

            if (hallSensor.isPassed()) {
                resultText.append(" - ");
                resultText.append(getContext().getString(R.string.pass_html));
            } else {
                test_passed = false;
            }
            resultText.append("<br>");
            resultText.append("<br>");
        }

        setResults(resultText.toString());
        // PASS is set only when every sensor has passed; until then the start button stays
        // enabled. The returned timer state keeps polling either way, so the text keeps updating
        // after a pass.
        if (test_passed) {
            setStartButtonState(false);
            setSystemResult(TestResult.TestExecutionResult.PASS);
        } else {
            setStartButtonState(true);
        }

        return new TimerTestState(this, "DISPLAY_RESULTS", "displayResults", 100);
    }



    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.HALL_IC;
    }

    @Override
    public boolean isOrientationLocked() {
        return true;
    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    @Override
    public TestSupport getTestSupport() {
        // A null descriptor leaves the test enabled; only the one carrier constant checked here
        // disables it.
        if ((deviceDescriptor != null) && (deviceDescriptor.getCarrierFromModelNumber() == ModelNumber.Carriers.VERIZON)) {
            return TestSupport.DISABLED;
        }
        return TestSupport.ENABLED;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    private String readSensorValue(HallSensor hallSensor) {
        BufferedReader sensorReader = null;
        Process process = null;

        try {
            // Reads the sensor by running cat on its path as a separate process and taking the
            // first line of its output.
            process = Runtime.getRuntime().exec("cat " + hallSensor.getPath());
            sensorReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

            try {
                // readLine gives null when the process printed nothing, and canReadHallSensors
                // treats that as an unreadable sensor.
                String sensorText = sensorReader.readLine();
                sensorReader.close();
                return sensorText;
            } catch (IOException e) {
                logger.log(Logger.Level.ERROR, e);
            }

        } catch (IOException e) {
            logger.log(Logger.Level.ERROR, e);
        } finally {
            if (sensorReader != null) {
                try {
                    sensorReader.close();
                } catch (IOException e) {
                    logger.log(Logger.Level.ERROR, e.getMessage());
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        // Called through the start button interface; the next getFirstRunState poll then moves to
        // displayResults.
        started = true;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.start);
    }

    /**
     * @param hallSensorsIn list of hall sensors
     * @return true if every hall sensor could be read and returned a value
     */
    public boolean canReadHallSensors(List<HallSensor> hallSensorsIn) {
        // Stops at the first sensor whose read returns null; an empty list returns true, but
        // getFirstRunState handles that case before calling this.
        for (HallSensor sensor : hallSensorsIn) {
            String sensorValue = readSensorValue(sensor);
            if (sensorValue == null)
                return false;
        }
        return true;
    }

    public List<HallSensor> getHallSensors() {
        return hallSensors;
    }
}

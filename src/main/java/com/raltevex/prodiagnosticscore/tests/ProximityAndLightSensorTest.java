package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

/**
 * Test for checking the proper operation of the proximity sensor and the light sensor.
 *
 */
public class ProximityAndLightSensorTest extends Test {

    private DeviceDescriptor deviceDescriptor;

    /**
     * These are child tests owned by this test. It calls their init, setup and teardown, and it
     * reads their values and pass flags.
     */
    private ProximitySensorTest proximitySensorTest;
    private LightSensorTest lightSensorTest;

    /**
     * Initialize this Test. This is executed once during initialization of ProDiagnostics.
     */
    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.proximity_and_light_sensor_test_label);
        setDescription(R.string.proximity_and_light_sensor_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_proximity_sensor.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_proximity_sensor.png"));
        setDetailsImage("images/test_panels/light_sensor_test.png");

        // The children are initialised once, together with this test. Setup and teardown below
        // forward to them.
        proximitySensorTest = new ProximitySensorTest();
        proximitySensorTest.init();

        lightSensorTest = new LightSensorTest();
        lightSensorTest.init();

    }

    /**
     * Returns the activity class that will be used to display this test
     * @return activity class for this proximity and light sensor test
     */
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BasicTestActivity.class;
    }

    /**
     * Kick off the test.
     */
    @Override
    public void setup() {
        super.setup();
        // getFirstRunState checks the sensors the children found, so it relies on this having run
        // first.
        proximitySensorTest.setup();
        lightSensorTest.setup();
    }

    /**
     * Tear down the test if it is still running.
     */
    @Override
    public void teardown() {
        // We don't set any system results or test states, but we should sign off leaving a clean table
        proximitySensorTest.teardown();
        lightSensorTest.teardown();
    }

    /**
     * Sets an argument (key-value) pair.
     * @param argument the key-value pair to set
     * @return true if successfully set, otherwise false
     */
    @Override
    public boolean setArgument(Argument argument) {
        if (argument.equals("thresholds")) {
            // Only care about setting this argument on the light sensor test.
            lightSensorTest.setArgument(argument);
            return true;
        } else {
            return super.setArgument(argument);
        }
    }

    /**
     * Determines whether the proximity and light sensor test can be executed.
     * @return first run state if proximity and light sensors are available on the device, otherwise null
     */
    @Override
    public TestState getFirstRunState() {
        // Both sensors are required. If either is missing the test fails at once, and returning
        // null runs no state.
        if (proximitySensorTest.getProximitySensor() == null ||
                lightSensorTest.getLightSensor() == null) {
            setResults(getContext().getString(R.string.proximity_and_light_sensor_test_open_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        // The first check comes after 500 ms, then polling continues every 100 ms in
        // waitFirstValue.
        return new TimerTestState(this, "WAIT_FIRST_VALUE", "waitFirstValue", 500);
    }

    /**
     * Polls every 100 ms until the proximity sensor has reported and the light sensor has read its
     * first value. Until then it shows the light prompt with the uncovered bounds and the live
     * reading.
     */
    public TestState waitFirstValue() {
        if (lightSensorTest.didReadFirstValue()) {
            setResults(getContext().getString(R.string.proximity_sensor_test_wait_first_value));
        } else {
            String text = String.format(getContext()
                            .getString(R.string.light_sensor_test_wait_first_value),
                            (int)lightSensorTest.getLowerThresholdUncovered(),
                            (int)lightSensorTest.getUpperThresholdUncovered());
            text += (" " + lightSensorTest.getLightValue());
            setResults(text);
        }

        // First wait until we read a real proximity value
        if (Float.compare(proximitySensorTest.getProximityValue(), Float.NaN) == 0) {
            return new TimerTestState(this, "WAIT_FIRST_VALUE", "waitFirstValue", 100);
        }

        // While the light sensor has not read its first value, fail early if the reading is
        // already above the upper uncovered threshold.
        if (!lightSensorTest.didReadFirstValue()) {
            if (lightSensorTest.getLightValue() > lightSensorTest.getUpperThresholdUncovered()) {
                // The failure is recorded here. failHighValue only keeps showing the message.
                setSystemResult(TestResult.TestExecutionResult.FAIL);
                return new TimerTestState(this, "FAIL_HIGH_VALUE", "failHighValue", 250);
            }

            return new TimerTestState(this, "WAIT_FIRST_VALUE", "waitFirstValue", 100);
        }

        return new TestState(this, "WAIT_SECOND_VALUE", "waitSecondValue");
    }

    /**
     * Repeats every 250 ms with no end state. It sets PASS once both children pass and never sets
     * FAIL.
     */
    public TestState waitSecondValue() {
        StringBuilder results = new StringBuilder();

        // We allow the proximity test to build the string to we can take advantage of the "cover sensor/uncover sensor" code.
        int proximityValue = (int) proximitySensorTest.getProximityValue();
        // This also records the reading in the child's cover and uncover flags, so the proximity
        // pass state advances here.
        results = proximitySensorTest.buildProximitySensorString(results, proximityValue);
        if (proximitySensorTest.isPassed()) {
            results.append(" - ").append(getContext().getString(R.string.pass_html));
        }

        /*
         * Deal with the extra newlines in the activity label for this test.
         */

        results.append("<br><br>");

        /*
         * Tell the user about the slow sensor if needed.
         */
        if(deviceDescriptor.isLighSensorSlow()) {
            results.append(getContext().getString(R.string.light_sensor_test_slow_sensor));
            results.append("<br>");
        }

        // The bounds are cast to int and truncated, so a bound of 12.7 is shown as 12.
        results.append(String.format(getContext().getString(R.string.light_sensor_test_show_value),
                (int)lightSensorTest.getLowerThresholdCovered(),
                (int)lightSensorTest.getUpperThresholdCovered()));

        results.append(" ");
        results.append((int)lightSensorTest.getLightValue());

        lightSensorTest.getSecondValue();

        if (lightSensorTest.isPassed()) {
            results.append(" - ").append(getContext().getString(R.string.pass_html));
        }

        // PASS needs both children. Later polls in this state never clear it.
        if (proximitySensorTest.isPassed() && lightSensorTest.isPassed()) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }

        setResults(results.toString());

        return new TimerTestState(this, "WAIT_SECOND_VALUE", "waitSecondValue", 250);

    }

    /**
     * This reschedules itself every 250 ms to refresh the high reading. The FAIL result was
     * already set before this state.
     */
    public TestState failHighValue() {
        setResults(getContext().getString(R.string.light_sensor_test_high_value) +
                " " + lightSensorTest.getLightValue() +
                " - " + getContext().getString(R.string.fail_html));
        return new TimerTestState(this, "READ_LIGHT_SENSOR_VALUE", "failHighValue", 250);
    }

    /**
     * Returns the type of this test.
     *
     * @return test type
     */
    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR;
    }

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
     * Returns whether or not the test runs in the background without displaying a test screen.
     *
     * @return true if the test runs in the background without displaying a test screen
     */
    @Override
    public boolean doesRunInBackground() {
        return true;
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
     * Returns whether or not this Test is subjective (i.e., requires results from a human) or not.
     *
     * @return true if subjective test
     */
    @Override
    public boolean isSubjective() {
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

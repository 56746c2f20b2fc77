package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hall sensor test, which reads each sensor's state from the model's sysfs files.
 */
@RunWith(RobolectricTestRunner.class)
public class HallSensorTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void aModelWithoutHallSensorsFails() {
        SensorPhone phone = new SensorPhone(null);
        // no model of Robolectric's lists the test, so it runs from the chooser
        phone.choose("HallSensorTest");

        phone.await(TestResult.TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void unreadableSensorsLeaveTheVerdictToTheUser() {
        // the Galaxy Note 8's sensor files do not exist on this machine
        SensorPhone phone = new SensorPhone("SM-N950U");
        phone.run("HallSensorTest");

        TestEnvironment.idleUntil(() -> phone.test.isControlsEnbaled(), 5000);
        assertTrue(phone.test.getResultString().startsWith("Close the cover, then press Pass"));
    }
}

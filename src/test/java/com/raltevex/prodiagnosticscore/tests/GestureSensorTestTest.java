package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture sensor tests. Android has no API for an air gesture sensor, so the Samsung gesture
 * SDK's stand-in reports it unsupported, and the automatic test can only fail.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureSensorTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void withoutTheGestureSdkTheTestFails() {
        // the Galaxy Note 4 lists the gesture test
        SensorPhone phone = new SensorPhone("SM-N910T");
        phone.run("GestureSensorTest");

        phone.await(TestResult.TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void theManualTestPassesAfterItsMessage() {
        SensorPhone phone = new SensorPhone(null);
        // no model lists the manual test, so it runs from the chooser
        phone.choose("GestureSensorManualTest");

        phone.await(TestResult.TestExecutionResult.PASS);
    }
}

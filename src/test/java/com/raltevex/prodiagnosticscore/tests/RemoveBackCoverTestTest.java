/*
 * Starts the remove-back-cover test once the device descriptor approves it, and checks that it
 * passes with its instruction as the result string. The run waits up to 3000 ms for the PASS
 * verdict before the text is compared.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoveBackCoverTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void showsItsMessageAndPasses() {
        DisplayTestRun.deviceDescriptorApproves("REMOVE_BACK_COVER");
        DisplayTestRun run = DisplayTestRun.start("RemoveBackCoverTest");
        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 3000);
        assertEquals("Remove the back cover of the device.", run.test.getResultString());
    }
}

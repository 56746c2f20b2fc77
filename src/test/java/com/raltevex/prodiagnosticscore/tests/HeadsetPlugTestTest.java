/*
 * Runs the headset plug test through AudioTestSupport and checks three states in order. First
 * comes the initial waiting text with no verdict, then PASS once a headset is reported plugged in,
 * then FAIL when it is reported pulled out. All three are checked on the same test instance, each
 * within 3000 ms.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.AudioTestSupport.headset;
import static org.junit.Assert.assertEquals;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void passesWhenTheHeadsetIsPluggedInAndFailsWhenItIsPulledOutAgain() {
        Test test = AudioTestSupport.create("HeadsetPlugTest");
        String waiting = RuntimeEnvironment.getApplication().getString(R.string.headset_plug_test_initial_result);
        AudioTestSupport.start(test);
        // Matches the waiting text from the string resource, so the run is known to be in its
        // initial state before any plug event is sent.
        AudioTestSupport.runUntil(() -> waiting.equals(test.getResultString()), 3000);
        assertEquals(TestExecutionResult.INCOMPLETE, test.getSystemResult());

        headset(true, true);
        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 3000);

        // After the pass, pulling the headset out still turns the same run to FAIL. This shows
        // that the test keeps watching the plug after it has given a verdict.
        headset(false, false);
        AudioTestSupport.runUntil(test, TestExecutionResult.FAIL, 3000);
    }
}

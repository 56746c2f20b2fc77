/*
 * Runs the S Pen insert test from the chooser and drives it with the pen broadcast, while shows
 * waits up to 5000 ms for an exact result string. The sequence checks that the pass on insertion
 * turns to FAIL on removal, and stays FAIL when the pen goes back in.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.FAIL;
import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.PASS;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The S Pen insert test (run from the test chooser: this phone has no pen), fed by the pen's
 * broadcast; the remove test differs only in the goal.
 */
@RunWith(RobolectricTestRunner.class)
public class SPenInsertRemoveTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static void pen(boolean inserted) {
        // One action serves both directions; the boolean extra penInsert carries the new state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.samsung.pen.INSERT").putExtra("penInsert", inserted));
    }

    private static void shows(DefinedTestRun run, String results) {
        TestEnvironment.idleUntil(() -> results.equals(run.test.getResultString()), 5000);
    }

    @org.junit.Test
    public void passesWhenThePenGoesInAndFailsForGoodWhenItLeaves() {
        DefinedTestRun run = new DefinedTestRun("SPenInsertTest", true);
        shows(run, "Waiting for the S Pen to be inserted…");

        pen(true);
        shows(run, "S Pen inserted - " + PASS);
        // The verdict is read only after the text has changed, so it belongs to the same step.
        assertEquals(TestExecutionResult.PASS, run.test.getSystemResult());

        pen(false);
        shows(run, "S Pen removed - " + FAIL);
        assertEquals(TestExecutionResult.FAIL, run.test.getSystemResult());

        pen(true);
        // Inserting again after a failure keeps FAIL: the inserted line now carries the FAIL
        // marker, not PASS.
        shows(run, "S Pen inserted - " + FAIL);
        assertEquals(TestExecutionResult.FAIL, run.test.getSystemResult());
    }
}

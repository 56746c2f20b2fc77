/*
 * Runs the find-my-mobile test three times in one Robolectric session, changing two system
 * settings between runs, and checks both the verdict and the HTML line shown for each setting.
 * Each run is awaited to its result and then stopped through the run controller before the next
 * one begins. Settings written by one case stay in place for the next, so the order of the three
 * cases matters.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Find my mobile (run from the test chooser: this phone doesn't list it), fed by the phone's
 * remote control and reactivation lock settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMyMobileTestTest {

    /**
     * HTML fragments that the test appends after each setting's label. Other test classes in this
     * package import them.
     */
    static final String PASS = "<font color=\"#2E7D32\"><b>PASS</b></font>";
    static final String FAIL = "<font color=\"#C62828\"><b>FAIL</b></font>";

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Starts the test as a defined run, with the true flag passed through as is, and waits until
     * its system result equals the given result. It then stops the test, and the returned run
     * still holds the test for reading its result string.
     */
    private static DefinedTestRun run(TestExecutionResult result) {
        DefinedTestRun run = new DefinedTestRun("FindMyMobileTest", true);
        run.await(result);
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        return run;
    }

    /**
     * Writes an integer into Settings.System of the Robolectric application, where the test under
     * run reads it. It is package-private so that other test classes can reuse it.
     */
    static void setting(String name, int value) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), name, value);
    }

    @org.junit.Test
    public void passesWithBothSettingsOffAndFailsWhenEitherIsOn() {
        DefinedTestRun off = run(TestExecutionResult.PASS);
        assertEquals("Remote controls disabled - " + PASS + "<br>Reactivation lock disabled - " + PASS,
                off.test.getResultString());

        // Only the reactivation lock line turns to FAIL, and one failing line is enough to fail
        // the whole run.
        setting("lock_my_mobile", 1);
        DefinedTestRun lock = run(TestExecutionResult.FAIL);
        assertEquals("Remote controls disabled - " + PASS + "<br>Reactivation lock enabled - " + FAIL,
                lock.test.getResultString());

        // The lock setting is reset first, because otherwise it would still be 1 from the previous
        // case and this case would not isolate remote_control.
        setting("lock_my_mobile", 0);
        setting("remote_control", 1);
        DefinedTestRun remote = run(TestExecutionResult.FAIL);
        assertEquals("Remote controls enabled - " + FAIL + "<br>Reactivation lock disabled - " + PASS,
                remote.test.getResultString());
    }
}

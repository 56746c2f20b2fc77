/*
 * Runs the root check with given build tags and compares its result string, whose lines are joined
 * by "<br>" and end in the PASS or FAIL markers of another test class. run awaits the expected
 * verdict and stops the test before returning its text, so two runs can follow each other within
 * one test method.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.FAIL;
import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.PASS;
import static org.junit.Assert.assertEquals;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The root check, fed by the build's tags; root is an su binary in Android's folders, which this
 * machine lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class RootCheckTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static String run(String tags, TestExecutionResult result) {
        // The tags are set before the run is created, so the check sees them from its start.
        ShadowBuild.setTags(tags);
        DefinedTestRun run = new DefinedTestRun("RootCheckTest");
        run.await(result);
        // Stopping ends the current test, so the next run in the same method starts on its own.
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        return run.test.getResultString();
    }

    @org.junit.Test
    public void anOfficialRomWithoutRootPassesAndACustomRomFails() {
        assertEquals("Root access not available - " + PASS + "<br>Official ROM - " + PASS,
                run("release-keys", TestExecutionResult.PASS));
        assertEquals("Root access not available - " + PASS + "<br>Custom ROM - " + FAIL,
                run("test-keys", TestExecutionResult.FAIL));
    }

    @org.junit.Test
    public void aBuildWithoutTagsCountsAsOfficial() {
        // With null tags only the PASS verdict is awaited; the text is not compared.
        run(null, TestExecutionResult.PASS);
    }
}

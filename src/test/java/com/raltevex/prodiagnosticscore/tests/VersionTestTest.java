/*
 * Checks the version test against the OS version and against versions read from system properties.
 * The run helper parses a full TestDefinitions document through TestDefinitionsManager, so each
 * call gives VersionTest a definition built from the arguments passed in; it then runs the test to
 * the expected result and stops it. Every run is stopped before the next one starts, because all
 * runs go through the one TestRunController of ProDiagnosticsCore.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.FAIL;
import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.PASS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The version test, fed by the OS version, or by system properties, which this phone leaves unset;
 * other arguments come in a new definition, as the desktop sends one.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTestTest {

    /**
     * The TestEnvironment rule wraps each case, so the definitions parsed in one case are not
     * assumed in another.
     */
    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static DefinedTestRun run(String arguments, TestExecutionResult result) {
        // The definition keeps autonext on and places the given arguments inside the Test element;
        // they are pasted in as they are, so their values must not contain quotes or angle
        // brackets.
        String xml = "<TestDefinitions version=\"3.1\"><Test identifier=\"VersionTest\"><Classname>VersionTest</Classname>"
                + "<TestType>VERSION_TEST</TestType><Argument name=\"autonext\" type=\"Boolean\" value=\"true\"/>"
                + arguments + "</Test></TestDefinitions>";
        // Asserting on parseXml's result makes a rejected document fail here rather than later, as
        // a wrong verdict.
        assertTrue(TestDefinitionsManager.getInstance().parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        DefinedTestRun run = new DefinedTestRun("VersionTest");
        run.await(result);
        // Stopping after the verdict frees the controller for the next run in the same test
        // method.
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        return run;
    }

    private static String argument(String name, String value) {
        // Every argument built here is typed String, numbers included.
        return "<Argument name=\"" + name + "\" type=\"String\" value=\"" + value + "\"/>";
    }

    @org.junit.Test
    public void theShippedMinimumPassesThisAndroidAndFailsAnOlderOne() {
        // With no new definition the shipped one is used; its minimum is 4.1, as the result string
        // shows.
        DefinedTestRun current = new DefinedTestRun("VersionTest");
        current.await(TestExecutionResult.PASS);
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        // On PASS the current version is followed by the PASS marker; on FAIL nothing follows it,
        // as the later assertion shows.
        assertEquals("Minimum version: 4.1<br><br>Current version: 15 - " + PASS, current.test.getResultString());

        // 4.0.4 falls below 4.1 at its second part (0 against 1), so FAIL is expected.
        ShadowBuild.setVersionRelease("4.0.4");
        DefinedTestRun old = new DefinedTestRun("VersionTest");
        old.await(TestExecutionResult.FAIL);
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        assertEquals("Minimum version: 4.1<br><br>Current version: 4.0.4", old.test.getResultString());
    }

    @org.junit.Test
    public void anExactValueOverridesTheRangeAndAMaximumBoundsIt() {
        String osVersion = argument("testType", "osVersion");
        // exactValue takes priority over minimumValue: 15.0 matches the current 15 even though the
        // minimum of 16 is higher, so a trailing .0 part makes no difference.
        run(osVersion + argument("minimumValue", "16") + argument("exactValue", "15.0"), TestExecutionResult.PASS);
        // An exact 14 fails on 15, even though 15 is above the minimum.
        run(osVersion + argument("minimumValue", "4.1") + argument("exactValue", "14"), TestExecutionResult.FAIL);
        // A maximum of 14.9 is below 15, so the result is FAIL, and the result string then lists
        // the maximum on its own line.
        DefinedTestRun tooNew = run(osVersion + argument("minimumValue", "4.1") + argument("maximumValue", "14.9"), TestExecutionResult.FAIL);
        assertEquals("Minimum version: 4.1<br>Maximum version: 14.9<br><br>Current version: 15", tooNew.test.getResultString());
        // 15.0.0 equals 15 once trailing zero parts are ignored, so the maximum is inclusive and
        // the result is PASS.
        run(osVersion + argument("minimumValue", "4.1") + argument("maximumValue", "15.0.0"), TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void genericModeFailsUnsetPropertiesAndAnUnlistedModel() {
        // The hashmap maps a model name, filled in through %s, to lists of accepted baseband and
        // software versions.
        String versions = argument("testType", "versionTest")
                + "<Argument name=\"versionsHashmap\" type=\"HashMap\"><HashMapEntry key=\"%s\">"
                + "<HashMapEntry key=\"basebandversion\"><ListEntry value=\"G900TUVU1ANE6\"/></HashMapEntry>"
                + "<HashMapEntry key=\"softwareversion\"><ListEntry value=\"ANE6\"/></HashMapEntry>"
                + "</HashMapEntry></Argument>";

        // the baseband property reads empty and is listed; this phone has no software version to read
        DefinedTestRun listed = run(String.format(versions, "Robolectric"), TestExecutionResult.FAIL);
        // The expected baseband value appears in lower case in the result, and the mismatch line
        // closes it.
        assertEquals("Baseband version - " + FAIL + "<br><br>Expected baseband version:<br>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&#8226;&nbsp;g900tuvu1ane6<br><br>Version mismatch - " + FAIL,
                listed.test.getResultString());

        // With SM-G900T as the only key, the current model has no entry, and the result ends with
        // that notice.
        DefinedTestRun unlisted = run(String.format(versions, "SM-G900T"), TestExecutionResult.FAIL);
        assertTrue(unlisted.test.getResultString().endsWith("This phone model is not in the version list - " + FAIL));
    }
}

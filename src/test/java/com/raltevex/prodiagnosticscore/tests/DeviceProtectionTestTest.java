/*
 * Checks the device protection result string. It has one line for whether the phone holds an
 * account of type com.google and, for some models, lines for the find my mobile settings. Each
 * line carries the pass or fail mark taken from FindMyMobileTestTest. Accounts are added on the
 * shadowed AccountManager and settings through setting, before a DefinedTestRun starts the test.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.FAIL;
import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.PASS;
import static com.raltevex.prodiagnosticscore.tests.FindMyMobileTestTest.setting;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Device protection, fed by the phone's accounts and its find my mobile settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProtectionTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @Before
    public void userAllowsAccounts() {
        // Granted before each case so that the test can read the phone's accounts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @org.junit.Test
    public void passesWithoutAGoogleAccountAndFailsWithOne() {
        DefinedTestRun clean = new DefinedTestRun("DeviceProtectionTest");
        clean.await(TestExecutionResult.PASS);
        assertEquals("Device does not have a Google account. - " + PASS + "<br>", clean.test.getResultString());

        // Added on the same application after the first run, which passed without it; the second
        // run sees it and fails.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("owner@gmail.com", "com.google"));
        DefinedTestRun bound = new DefinedTestRun("DeviceProtectionTest");
        bound.await(TestExecutionResult.FAIL);
        assertEquals("Device has a Google account. - " + FAIL + "<br>", bound.test.getResultString());
    }

    @org.junit.Test
    public void findMyMobileSettingsAreListedOnSamsungAndFailOnAnyMake() {
        // An enabled remote control setting turns the result to FAIL even on a model whose
        // settings aren't listed, so the string keeps only the account line.
        setting("remote_control", 1);
        DefinedTestRun other = new DefinedTestRun("DeviceProtectionTest");
        other.await(TestExecutionResult.FAIL);
        assertEquals("Device does not have a Google account. - " + PASS + "<br>", other.test.getResultString());

        // The program is restarted after the model change and before the next run. With this model
        // the two settings lines are appended: the enabled remote control is marked FAIL, and the
        // unset reactivation lock is marked PASS.
        ShadowBuild.setModel("SM-G900T");
        TestEnvironment.restartProgram();
        DefinedTestRun samsung = new DefinedTestRun("DeviceProtectionTest");
        samsung.await(TestExecutionResult.FAIL);
        assertEquals("Device does not have a Google account. - " + PASS + "<br>Remote controls enabled - " + FAIL
                + "<br>Reactivation lock disabled - " + PASS, samsung.test.getResultString());
    }
}

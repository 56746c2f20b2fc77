/*
 * Checks the phone test through its activity: pressing Start must launch a call intent to the
 * number the test gets by default, the dialOnly argument swaps that for the dialer, and an empty
 * phoneNumber argument fails the test with no press at all. pressStart waits for the button,
 * clicks it, then waits for and takes the activity Robolectric recorded as started, so each check
 * reads the intent that its own click produced.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Test
    public void theStartButtonCallsTheNumber() {
        // No arguments are added, so the number checked below is the one the test gets without any
        // phoneNumber argument.
        ConnectivityTestRun run = new ConnectivityTestRun("PhoneTest");

        Intent call = pressStart(run);

        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:611", call.getDataString());
        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void dialOnlyOpensTheDialer() {
        ConnectivityTestRun run = new ConnectivityTestRun("PhoneTest",
                new Argument("dialOnly", "Boolean", "true"));

        assertEquals(Intent.ACTION_DIAL, pressStart(run).getAction());
    }

    @org.junit.Test
    public void noNumberFails() {
        ConnectivityTestRun run = new ConnectivityTestRun("PhoneTest",
                new Argument("phoneNumber", "String", ""));

        // Nothing is pressed here: with an empty number the verdict has to come on its own.
        run.await(TestExecutionResult.FAIL);
    }

    private Intent pressStart(ConnectivityTestRun run) {
        View startButton = run.activity().findViewById(R.id.startButton);
        // The button is not clicked until it is visible, since the activity may still be setting
        // up; idleUntil gives up after 5000 ms.
        TestEnvironment.idleUntil(() -> startButton.getVisibility() == View.VISIBLE, 5000);
        startButton.performClick();
        TestEnvironment.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        // Unlike the peek that ends the wait, getNextStartedActivity removes the intent, so a
        // later call sees only newer starts.
        return shadowOf(app).getNextStartedActivity();
    }
}

package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs a connectivity test from its shipped definition as the consumer app's grid button does: a
 * new session, runTestSaveResult, then the activity that the controller starts, with the
 * permissions that the test asks for already granted.
 */
final class ConnectivityTestRun {

    final Test test;
    final ActivityController<? extends Activity> controller;

    @SuppressWarnings("unchecked")
    ConnectivityTestRun(String identifier, Argument... arguments) {
        test = TestFactory.createInstance(identifier);
        // as a suite's own arguments for the test would be given
        for (Argument argument : arguments) {
            test.setArgument(argument);
        }
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(test.getPermissions().toArray(new String[0]));
        TestRunController runController = ProDiagnosticsCore.getInstance().getTestRunController();
        runController.createNewTestSession();
        runController.runTestSaveResult(test);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = TestEnvironment.activityFor(started).setup();
    }

    /** Fits the phone with the given hardware, then starts the program again to find it. */
    static void phoneWith(TestEnvironment env, String... features) {
        for (String feature : features) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(feature, true);
        }
        env.restartProgram();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T activity() {
        return (T) controller.get();
    }

    /** Waits until the test's own states have reported the result. */
    void await(TestExecutionResult result) {
        TestEnvironment.idleUntil(() -> test.getSystemResult() == result, 5000);
    }

    /** Waits until the test's results text holds the given text. */
    void awaitResults(String text) {
        TestEnvironment.idleUntil(() -> test.getHtmlResult().toString().contains(text), 5000);
    }

    /** Runs the main looper for a while, as the test's own states tick. */
    static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestEnvironment.idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Ends the test's run, as leaving its screen does, so that its thread stops. */
    static void stopCurrentTest() {
        if (ProDiagnosticsCore.getInstance() != null) {
            ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
        }
    }
}

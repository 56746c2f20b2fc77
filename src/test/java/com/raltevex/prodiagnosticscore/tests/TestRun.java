package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs a test as the test chooser does (TestRunController.runTest, which leaves the device support
 * check to suites) and drives the activity that the controller starts.
 */
final class TestRun {

    private TestRun() {
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> start(Test test) {
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        controller.runTest(test);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<Activity> activity = (ActivityController<Activity>) TestEnvironment.activityFor(started).setup();
        TestEnvironment.awaitPolling(test);
        return activity;
    }

    /**
     * Starts a headset button test and plugs in a headset with a microphone when the test asks for
     * one; returns once the test waits for key presses.
     */
    static Activity startWithHeadset(Test test) {
        Activity activity = start(test).get();
        awaitResults(test, activity.getString(R.string.headset_plug_test_description));
        headset(1, 1);
        awaitResults(test, activity.getString(R.string.waiting_html));
        return activity;
    }

    /**
     * Presses the key on the running test's screen once the test is set up.
     */
    static void press(Activity activity, int keyCode) {
        TestEnvironment.awaitPolling(ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        pause(0);
    }

    static void headset(int state, int microphone) {
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone));
    }

    /**
     * Lets the test's state thread run for the given time, with the main looper going.
     */
    static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestEnvironment.idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    static void awaitResult(Test test, TestExecutionResult expected) {
        TestEnvironment.idleUntil(() -> test.getSystemResult() == expected, 5000);
        assertEquals(expected, test.getSystemResult());
    }

    static void awaitResults(Test test, String text) {
        TestEnvironment.idleUntil(() -> test.getResultString().contains(text), 5000);
    }
}

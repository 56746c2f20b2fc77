package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * One diagnostic test run from its shipped definition: the way the consumer app's grid button runs
 * it (a session, then runTestSaveResult), or, for a test type that this phone's descriptor doesn't
 * list, the way the test chooser runs it (runTest); then the activity that the controller starts.
 * Also the phone's battery state as Android broadcasts it.
 */
final class DefinedTestRun {

    final Test test;
    final Activity activity;
    final ActivityController<? extends Activity> screen;

    DefinedTestRun(String identifier) {
        this(identifier, false);
    }

    @SuppressWarnings("unchecked")
    DefinedTestRun(String identifier, boolean fromChooser) {
        test = TestFactory.createInstance(identifier);
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        if (fromChooser) {
            controller.runTest(test);
        } else {
            controller.runTestSaveResult(test);
        }
        // screens that an earlier run started (its end) come before this test's screen
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(test.getActivityClass().getName()));
        screen = Robolectric.buildActivity((Class<? extends Activity>) test.getActivityClass(), started).setup();
        activity = screen.get();
    }

    /** Waits until the test's own states have reported the result. */
    void await(TestExecutionResult result) {
        TestEnvironment.idleUntil(() -> test.getSystemResult() == result, 5000);
    }

    /** The sticky ACTION_BATTERY_CHANGED that the battery service sends. */
    static void battery(int plugged, int level, int status, int health) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    /** Battery at half charge with the given power source, charging while plugged. */
    static void plug(int plugged) {
        battery(plugged, 50, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
    }
}

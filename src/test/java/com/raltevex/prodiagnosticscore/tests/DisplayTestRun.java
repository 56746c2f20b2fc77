package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs a display test from its shipped definition as the consumer app's grid button does: a new
 * session, runTestSaveResult, then the activity that the controller starts.
 */
final class DisplayTestRun {

    final Test test;
    final ActivityController<? extends Activity> controller;

    private DisplayTestRun(Test test, ActivityController<? extends Activity> controller) {
        this.test = test;
        this.controller = controller;
    }

    /** Extra arguments are handed to the test as its definition's own arguments are. */
    static DisplayTestRun start(String identifier, Argument... arguments) {
        DisplayTestRun run = launch(identifier, arguments);
        run.controller.setup();
        TestEnvironment.awaitPolling(run.test);
        return run;
    }

    /** As start, but the activity is only built: the caller drives its lifecycle. */
    static DisplayTestRun launch(String identifier, Argument... arguments) {
        Test test = TestFactory.createInstance(identifier);
        for (Argument argument : arguments) {
            test.setArgument(argument);
        }
        TestRunController runController = ProDiagnosticsCore.getInstance().getTestRunController();
        runController.createNewTestSession();
        runController.runTestSaveResult(test);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return new DisplayTestRun(test, TestEnvironment.activityFor(started));
    }

    /** The desktop's device descriptor for this model, approving the given test types. */
    static void deviceDescriptorApproves(String... testTypes) {
        StringBuilder xml = new StringBuilder("<DeviceDescriptor model=\"" + Build.MODEL + "\" supported=\"true\">");
        for (String testType : testTypes) {
            xml.append("<TestType>").append(testType).append("</TestType>");
        }
        ProDiagnosticsCore.getInstance().handleDeviceDescriptor(xml.append("</DeviceDescriptor>").toString());
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T activity() {
        return (T) controller.get();
    }

}

/*
 * Drives the aftersales automatic-testing screen in Robolectric. It checks that the screen waits
 * until every requested permission is granted, runs the first suite's automatic tests and then its
 * manual ones, lets a stuck test be skipped, runs the automatic tests again on Repeat, and keeps a
 * running test going across pause and resume. Each test builds the activity and answers its last
 * permission request. It then polls the ProDiagnosticsCore test run controller with
 * TestEnvironment.idleUntil until the expected test, button or result appears.
 */
package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.visualcontrol.LcdFillTestActivity;
import com.raltevex.recell.device.android.cellmd.R;

import java.util.Arrays;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AftersalesAutoTestingTest {

    /**
     * JUnit applies a rule only from a public field, so this must stay public.
     */
    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeStartsTheFirstSuitesAutomaticTestsOnceAllowedThenItsManualOnes() {
        // The sticky broadcast reports level 80 of scale 100 with good health, so the battery
        // tests have a battery to read; the second test leaves it out so that they stay stuck.
        chargedBattery();
        AftersalesHomeActivity home = Robolectric.buildActivity(AftersalesHomeActivity.class).setup().get();
        // Only the GB ending of the model line is checked, as proof that the home filled it in
        // before Start.
        assertTrue(((TextView) home.findViewById(R.id.phoneModelTextView)).getText().toString().endsWith("GB"));
        home.findViewById(R.id.startButton).performClick();
        // The click only records the intent in the shadow application, so the testing activity has
        // to be built from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AftersalesAutoTestingActivity.class.getName(), intent.getComponent().getClassName());

        AftersalesAutoTestingActivity testing = Robolectric.buildActivity(AftersalesAutoTestingActivity.class, intent).setup().get();
        // nothing runs until all the permissions that the tests ask for are granted
        ShadowActivity.PermissionsRequest request = shadowOf(testing).getLastRequestedPermission();
        // Every entry is denied here, and no current test follows, so a refused request does not
        // start the run.
        testing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers(request, PackageManager.PERMISSION_DENIED));
        assertNull(controller().getCurrentTest());
        // A second answer to the same request, this time all granted, is what starts the automatic
        // tests.
        allow(testing, request);

        View continueButton = testing.findViewById(R.id.continueButton);
        // Continue turning visible marks the end of the automatic tests, and only then is the
        // result set complete; the wait is capped at 20 seconds.
        TestEnvironment.idleUntil(() -> continueButton.getVisibility() == View.VISIBLE, 20000);
        // the automatic tests of checkup_suite
        assertEquals(Set.of("RootCheckTest", "VersionTest", "StorageCapacityTest", "BatteryLevelTest", "BatteryHealthTest",
                "DeviceProtectionTest", "SimCardTest"), controller().getTestResultContainer().getTestResults().keySet());
        // Continue moves on to the manual tests, the first of them LcdFillTest, which opens its
        // own activity.
        continueButton.performClick();
        assertEquals("LcdFillTest", controller().getCurrentTest().getIdentifier());
        assertEquals(LcdFillTestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStuckTestIsSkippedAfterAWhileAndRepeatRunsTheAutomaticTestsAgain() {
        // No battery broadcast is sent in this test, unlike the first one.
        AftersalesAutoTestingActivity testing = Robolectric.buildActivity(AftersalesAutoTestingActivity.class).setup().get();
        allow(testing, shadowOf(testing).getLastRequestedPermission());
        // no battery is reported, so the two battery tests wait until they are skipped
        View skipButton = testing.findViewById(R.id.skipButton);
        // For each battery test in turn: wait until it is current, check that Skip starts
        // disabled, then wait up to 8 seconds for Skip to be enabled. So skipping is offered only
        // after a delay.
        for (String stuck : new String[] {"BatteryLevelTest", "BatteryHealthTest"}) {
            TestEnvironment.idleUntil(() -> isRunning(stuck), 5000);
            assertFalse(skipButton.isEnabled());
            TestEnvironment.idleUntil(skipButton::isEnabled, 8000);
            skipButton.performClick();
            // The skip is recorded as the user execution result of the latest result for that
            // identifier, not as its system result.
            assertEquals(TestExecutionResult.SKIPPED, controller().getTestResultContainer().getLatestTestResult(stuck)
                    .getUserExecutionResult());
        }

        View continueButton = testing.findViewById(R.id.continueButton);
        TestEnvironment.idleUntil(() -> continueButton.getVisibility() == View.VISIBLE, 10000);
        // Repeat hides Continue again and starts the automatic tests from BatteryLevelTest once
        // more.
        testing.findViewById(R.id.repeatButton).performClick();
        assertEquals(View.INVISIBLE, continueButton.getVisibility());
        TestEnvironment.idleUntil(() -> isRunning("BatteryLevelTest"), 5000);
    }

    @Test
    public void comingBackToTheScreenLeavesTheRunningTestsGoing() {
        ActivityController<AftersalesAutoTestingActivity> screen = Robolectric.buildActivity(AftersalesAutoTestingActivity.class).setup();
        allow(screen.get(), shadowOf(screen.get()).getLastRequestedPermission());
        TestEnvironment.idleUntil(() -> isRunning("BatteryLevelTest"), 5000);
        // The session count is taken while BatteryLevelTest runs; an equal count after resume
        // shows that resuming opened no new session.
        int sessions = controller().getTestResultContainer().getTestSessions().size();

        // as after the permission dialog or a visit to another app
        screen.pause().resume();
        assertEquals(sessions, controller().getTestResultContainer().getTestSessions().size());
        assertTrue(isRunning("BatteryLevelTest"));
    }

    /**
     * This is false whenever no test is current, so it can be polled before the run starts and
     * after it ends.
     */
    private static boolean isRunning(String identifier) {
        return controller().getCurrentTest() != null && identifier.equals(controller().getCurrentTest().getIdentifier());
    }

    private void chargedBattery() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
    }

    /**
     * The permissions are granted in the shadow application as well as in the callback's answer,
     * so a later permission check agrees with the answer.
     */
    private void allow(AftersalesAutoTestingActivity testing, ShadowActivity.PermissionsRequest request) {
        shadowOf(app).grantPermissions(request.requestedPermissions);
        testing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers(request, PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Builds one grant result per requested permission, all with the same value; three permissions
     * and PERMISSION_DENIED give three denied entries.
     */
    private static int[] answers(ShadowActivity.PermissionsRequest request, int answer) {
        int[] answers = new int[request.requestedPermissions.length];
        Arrays.fill(answers, answer);
        return answers;
    }

    /**
     * Each call fetches the controller from the ProDiagnosticsCore singleton again, rather than
     * keeping it in a field.
     */
    private static TestRunController controller() {
        return ProDiagnosticsCore.getInstance().getTestRunController();
    }
}

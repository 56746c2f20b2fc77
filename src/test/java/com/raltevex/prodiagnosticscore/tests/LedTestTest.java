/*
 * Exercises the LED diagnostic by switching the shadowed screen on and off and watching the
 * notifications it posts, whose channel light colour stands for the LED colour. The helper started
 * approves LED in the device descriptor, starts LedTest with a 1 ms colour delay and waits until
 * the descriptor's instructions are the result string. With the screen off, red, green, blue and
 * white must appear in that order before PASS. Turning the screen on early removes the
 * notification and leaves the result INCOMPLETE, asking for the missing colours. A Google phone
 * with the notification light setting off sends the user to notification settings.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.GenericDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LedTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void everyColourShownWithTheScreenOffPasses() {
        DisplayTestRun run = started();
        // LinkedHashSet keeps first-seen order and drops repeats, so the check compares the order
        // in which colours first appeared, not how often each was seen.
        Set<Integer> shown = new LinkedHashSet<>();
        screen(false);
        // Each poll looks only at the first active notification, if any, and records its channel's
        // light colour. It polls until the result is PASS or 10000 has elapsed.
        TestEnvironment.idleUntil(() -> {
            for (Notification notification : notifications().getActiveNotifications().length > 0
                    ? new Notification[] {notifications().getActiveNotifications()[0].getNotification()} : new Notification[0]) {
                shown.add(notifications().getNotificationChannel(notification.getChannelId()).getLightColor());
            }
            return run.test.getSystemResult() == TestResult.TestExecutionResult.PASS;
        }, 10000);
        // Set.toString gives bracketed, comma-space separated values, so the expected text is
        // "[-65536, -16711936, -16776961, -1]".
        assertEquals("[" + Color.RED + ", " + Color.GREEN + ", " + Color.BLUE + ", " + Color.WHITE + "]", shown.toString());

        // back on, the notification goes and the test ends
        screen(true);
        // The screen coming back on must both remove the notification and end the run.
        TestEnvironment.idleUntil(() -> notifications().getActiveNotifications().length == 0 && !run.test.isRunning(), 5000);
    }

    @org.junit.Test
    public void theScreenComingOnBeforeTheEndAsksToLockAgain() {
        DisplayTestRun run = started();
        screen(false);
        // Turning the screen on only after a notification is posted makes sure the colours had
        // begun.
        TestEnvironment.idleUntil(() -> notifications().getActiveNotifications().length > 0, 5000);
        screen(true);
        Activity activity = run.activity();
        // The missing-colours text is matched as a suffix, since the result string may start with
        // other text.
        TestEnvironment.idleUntil(() -> run.test.getResultString().endsWith(activity.getString(R.string.led_test_missing_colors)), 5000);
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals(TestResult.TestExecutionResult.INCOMPLETE, run.test.getSystemResult());
    }

    @org.junit.Test
    public void aSwitchedOffLedSettingSendsTheUserToTheSettings() {
        // a Google phone that the program knows only generically
        ((GenericDeviceDescriptor) DeviceDescriptorManager.getInstance().getDeviceDescriptor()).setDeviceManufacturer("Google");
        DisplayTestRun.deviceDescriptorApproves("LED");
        // A notification_light_pulse of 0 in the system settings makes the test wait for the LED
        // setting to be enabled.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "notification_light_pulse", 0);
        DisplayTestRun run = DisplayTestRun.start("LedTest");
        Activity activity = run.activity();
        TestEnvironment.idleUntil(() -> activity.getString(R.string.led_test_wait_enable_led).equals(run.test.getResultString()), 3000);
        // The start button only appears once the wait message is up, and its label becomes the
        // settings string.
        TestEnvironment.idleUntil(() -> activity.findViewById(R.id.startButton).getVisibility() == View.VISIBLE, 3000);
        assertEquals(activity.getString(R.string.settings), ((TextView) activity.findViewById(R.id.startButtonText)).getText().toString());

        activity.findViewById(R.id.startButton).performClick();
        // The click starts an activity with the notification settings action, which the
        // application shadow records as the next started activity.
        assertEquals("android.settings.NOTIFICATION_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Switching the setting back on is picked up by the running test without another click. It
        // moves on to the instructions and hides the start button.
        Settings.System.putInt(activity.getContentResolver(), "notification_light_pulse", 1);
        String instructions = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getLedInstructions();
        TestEnvironment.idleUntil(() -> instructions.equals(run.test.getResultString()), 3000);
        assertTrue(activity.findViewById(R.id.startButton).getVisibility() != View.VISIBLE);
    }

    private static DisplayTestRun started() {
        DisplayTestRun.deviceDescriptorApproves("LED");
        // A 1 ms ledChangeDelayMs keeps each colour short, so all four fit in the 10000 wait.
        DisplayTestRun run = DisplayTestRun.start("LedTest", new Argument("ledChangeDelayMs", "Integer", "1"));
        String instructions = DeviceDescriptorManager.getInstance().getDeviceDescriptor().getLedInstructions();
        TestEnvironment.idleUntil(() -> instructions.equals(run.test.getResultString()), 3000);
        return run;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void screen(boolean on) {
        // The PowerManager shadow flips the screen state that the LED test watches.
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).turnScreenOn(on);
    }
}

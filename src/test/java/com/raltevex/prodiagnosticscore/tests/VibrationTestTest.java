/*
 * Runs the vibration test through AudioTestSupport and checks it against Robolectric's vibrator
 * shadow. The test starts one long vibration, holds PASS by the time the vibrator runs, and
 * cancels the vibration when its screen is paused.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrationTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void vibratesUntilTheScreenGoesAway() {
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        Test test = AudioTestSupport.create("VibrationTest");
        ActivityController<? extends Activity> screen = AudioTestSupport.start(test);

        // The condition polls the shadow until a vibration is running, for up to 3000 ms.
        AudioTestSupport.runUntil(vibrator::isVibrating, 3000);
        // 86,400,000 ms is 24 hours, a single request long enough to outlast the screen, so
        // stopping is left to the cancel.
        assertEquals(86400000L, vibrator.getMilliseconds());
        // The result is already PASS once vibration starts, with no user input.
        assertEquals(TestExecutionResult.PASS, test.getSystemResult());

        // Pausing the screen's activity is enough for the cancel; it does not need to be
        // destroyed.
        screen.pause();
        assertTrue(vibrator.isCancelled());
    }
}

package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioControlTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void bothVolumeKeysPass() {
        Test test = TestFactory.createInstance("AudioControlTest");
        // as a tap on the test's button in the consumer testing tab runs it
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        controller.runTestSaveResult(test);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(started), started).setup().get();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));

        TestEnvironment.idleUntil(() -> test.getSystemResult() == TestResult.TestExecutionResult.PASS, 5000);
        assertEquals(TestResult.TestExecutionResult.PASS, test.getSystemResult());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Runs the backlight test with a short step time and records each new screen brightness its window
 * is given, by wrapping the window's callback in a proxy before the activity resumes. It then
 * checks the recorded ramp, that the test passes, and that pressing the pass button gives the
 * window back its default brightness.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BacklightTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void theBrightnessClimbsToFullThenPassesAndIsRestored() {
        DisplayTestRun run = DisplayTestRun.launch("BacklightTest", new Argument("timeBetweenSteps", "Integer", "100"));
        // The activity is only created and started here, so the proxy is in place before resuming
        // lets the test change the window's brightness.
        Activity activity = run.controller.create().start().postCreate(null).get();
        // each brightness the window is given, in order
        List<Float> applied = new ArrayList<>();
        // The seed is the default, -1.0, so the first change already has a last value to compare
        // with.
        applied.add(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Window.Callback.class},
                (proxy, method, args) -> {
                    // A brightness equal to the last recorded one is skipped, so attribute changes
                    // that leave the brightness alone add nothing.
                    if (method.getName().equals("onWindowAttributesChanged")
                            && applied.get(applied.size() - 1) != ((WindowManager.LayoutParams) args[0]).screenBrightness) {
                        applied.add(((WindowManager.LayoutParams) args[0]).screenBrightness);
                    }
                    return method.invoke(callback, args);
                }));
        run.controller.resume().visible();

        TestEnvironment.idleUntil(() -> run.test.getSystemResult() == TestResult.TestExecutionResult.PASS, 5000);
        TestEnvironment.idleUntil(() -> applied.size() >= 6, 3000);
        assertEquals("[-1.0, 0.01, 0.25, 0.5, 0.75, 1.0]", applied.subList(0, 6).toString());

        activity.findViewById(R.id.passButton).performClick();
        TestEnvironment.idleUntil(() -> window.getAttributes().screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, 3000);
    }
}

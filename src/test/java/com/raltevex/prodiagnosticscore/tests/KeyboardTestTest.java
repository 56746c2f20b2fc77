/*
 * Exercises the keyboard tests on a phone set up as
 * SamsungGalaxyStratosphereIIDeviceDescriptor.VERIZON, whose descriptor supplies the key map read
 * through getKeyMap. The key-press cases build a KeyboardTest with TestFactory, start it through
 * TestRun and press keys on the started activity. Pressing every key but the last leaves the
 * verdict open, and the last key passes. In forced order, a third wrong press in a row fails. The
 * slide cases set the hard keyboard state before the test starts, then push the opposite state
 * through the activity controller and expect a pass.
 */
package com.raltevex.prodiagnosticscore.tests;

import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.FAIL;
import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.INCOMPLETE;
import static com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult.PASS;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptorFactory;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyStratosphereIIDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The phone is one with a slide-out keyboard, whose descriptor holds the keyboard map.
     */
    @Before
    public void onAPhoneWithAKeyboard() {
        // The build model is set first, because the descriptor factory chooses the descriptor for
        // the current device from it. The chosen descriptor is then installed in
        // DeviceDescriptorManager before any test is created.
        ShadowBuild.setModel(SamsungGalaxyStratosphereIIDeviceDescriptor.VERIZON);
        DeviceDescriptorManager.getInstance().setDeviceDescriptor(
                new DeviceDescriptorFactory(RuntimeEnvironment.getApplication()).getDescriptorForCurrentDevice());
    }

    @org.junit.Test
    public void passesWhenEveryKeyOfTheMapWasPressed() {
        KeyboardTest test = (KeyboardTest) TestFactory.createInstance("KeyboardTest");
        Activity activity = TestRun.start(test).get();
        // Copies the key set into a list so that keys can be picked by position. The order is
        // whatever the map's key set yields, and it stays the same within one test.
        List<Integer> keys = new ArrayList<>(test.getKeyMap().keySet());

        // Presses every key but the last. With one key still unpressed, the verdict must stay
        // INCOMPLETE after a 300 ms pause.
        for (int key : keys.subList(0, keys.size() - 1)) {
            TestRun.press(activity, key);
        }
        TestRun.pause(300);
        assertEquals(INCOMPLETE, test.getSystemResult());

        TestRun.press(activity, keys.get(keys.size() - 1));
        TestRun.awaitResult(test, PASS);
    }

    @org.junit.Test
    public void forcedOrderFailsOnTheThirdWrongKey() {
        KeyboardTest test = (KeyboardTest) TestFactory.createInstance("KeyboardTest");
        // Forced order is turned on as a Boolean argument before the test starts, so it applies
        // from the first press.
        test.setArgument(new Argument(KeyboardTest.FORCE_KEY_PRESS_ORDER_ARGUMENT, "Boolean", "true"));
        Activity activity = TestRun.start(test).get();
        List<Integer> keys = new ArrayList<>(test.getKeyMap().keySet());

        // Trace, with key 0 expected first: keys 1 and 2 are wrong, key 0 is right and moves the
        // order on to key 1, then keys 2 and 3 are wrong. That makes four wrong presses in all but
        // only two since the right one, so the verdict stays open.
        TestRun.press(activity, keys.get(1));
        TestRun.press(activity, keys.get(2));
        TestRun.press(activity, keys.get(0));
        TestRun.press(activity, keys.get(2));
        TestRun.press(activity, keys.get(3));
        TestRun.pause(300);
        assertEquals(INCOMPLETE, test.getSystemResult());

        // Pressing key 3 again is the third wrong press since the last right key, and it fails the
        // run.
        TestRun.press(activity, keys.get(3));
        TestRun.awaitResult(test, FAIL);
    }

    @org.junit.Test
    public void openTestPassesWhenTheKeyboardSlidesOut() {
        passesOnSlide("KeyboardOpenTest", Configuration.HARDKEYBOARDHIDDEN_YES, Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    @org.junit.Test
    public void closeTestPassesWhenTheKeyboardSlidesIn() {
        passesOnSlide("KeyboardCloseTest", Configuration.HARDKEYBOARDHIDDEN_NO, Configuration.HARDKEYBOARDHIDDEN_YES);
    }

    /**
     * Applies the before state ahead of creating the test, so the test starts in that state. It
     * checks that nothing is decided after 300 ms, then slides to the after state through the live
     * activity and waits for PASS.
     */
    private static void passesOnSlide(String identifier, int before, int after) {
        slide(null, before);
        KeyboardTest test = (KeyboardTest) TestFactory.createInstance(identifier);
        ActivityController<Activity> controller = TestRun.start(test);
        TestRun.pause(300);
        assertEquals(INCOMPLETE, test.getSystemResult());

        slide(controller, after);
        TestRun.awaitResult(test, PASS);
    }

    /**
     * Copies the current configuration, changes only hardKeyboardHidden and applies the copy to
     * the application resources. When a controller is given, it also delivers the copy to the
     * running activity as a configuration change. The first call passes null because no activity
     * exists yet.
     */
    private static void slide(ActivityController<Activity> controller, int hardKeyboardHidden) {
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        configuration.hardKeyboardHidden = hardKeyboardHidden;
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(configuration, null);
        if (controller != null) {
            controller.configurationChange(configuration);
        }
    }
}

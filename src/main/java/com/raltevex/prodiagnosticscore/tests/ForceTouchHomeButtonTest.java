/*
 * Tests the home button with its own activity, counting KEYCODE_HOME presses through ButtonTest.
 * It lists the app-switch key as ignored and does not move on to the next test by itself. It also
 * runs in the background with the orientation locked.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.ForceTouchHomeButtonActivity;

import java.util.ArrayList;
import java.util.List;

public class ForceTouchHomeButtonTest extends ButtonTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.force_touch_home_button_test_label);
        setDescription(R.string.force_touch_home_button_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_home_button.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_home_button.png"));
        setDetailsImage("images/test_panels/home_button_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return ForceTouchHomeButtonActivity.class;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FORCE_TOUCH_HOME_BUTTON;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @SuppressLint("InlinedApi")
    @Override
    public List<Integer> getIgnoredKeyCodes() {
        // Builds a new list on each call, so callers can change it without effect on later calls.
        List<Integer> ignoredKeyCodes = new ArrayList<>();

        ignoredKeyCodes.add(KeyEvent.KEYCODE_APP_SWITCH);

        return ignoredKeyCodes;
    }

    @Override
    public boolean isAutoNext() {
        return false;
    }

    @Override
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.force_touch_home_button_test_key_count);
    }

    @Override
    public void runTest() {
        // Only delegates; the base class does the press counting.
        super.runTest();
    }

    @Override
    protected int getKeyCode() {
        return KeyEvent.KEYCODE_HOME;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public boolean isOrientationLocked() {
        // Returns true, so the orientation is locked for this test.
        return true;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

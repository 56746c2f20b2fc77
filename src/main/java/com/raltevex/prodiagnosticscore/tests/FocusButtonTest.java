/*
 * Counts focus-key presses, but each press is held as pending until it is confirmed. A press is
 * counted when another focus press arrives, or in updateKeyPress once 250 ms pass with no
 * camera-key press. A camera-key press while one is pending cancels it, so the focus half of a
 * camera shot is not counted. Other keys that are not ignored add to failedCount, and pressCount
 * never exceeds targetCount.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class FocusButtonTest extends ButtonTest {

    /**
     * True while the last focus press is waiting to be counted.
     */
    private boolean awaitingRepeatPress = false;
    /**
     * Time of the pending press from System.nanoTime; set to -1 when nothing is pending.
     */
    private long lastPressTimeNanos;

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.focus_button_test_label);
        setDescription(R.string.focus_button_test_press_key);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setDetailsImage("images/test_panels/camera_button_test.png");
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FOCUS_BUTTON;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    @SuppressLint("NewApi")
    public TestState updateKeyPress() {
        if (awaitingRepeatPress) {
            // 250000000 ns is 250 ms. Example: a press at t and a poll at t+300 ms counts the
            // press; a poll at t+100 ms leaves it pending.
            if (System.nanoTime() - lastPressTimeNanos > 250000000L) {
                awaitingRepeatPress = false;
                lastPressTimeNanos = -1;
                if (pressCount < targetCount)
                    pressCount++;
            }
        }
        return super.updateKeyPress();
    }

    @Override
    public boolean onKeyPress(int keyCode) {

        if (enabled) {
            // Ignored key codes count as handled
            if (getIgnoredKeyCodes().contains(keyCode)) {
                return true;
            }

            // A camera press drops the pending focus press without counting it.
            if (awaitingRepeatPress && keyCode == KeyEvent.KEYCODE_CAMERA) {
                awaitingRepeatPress = false;
                lastPressTimeNanos = -1;
            }

            lastKeyCode = keyCode;

            if (keyCode == getKeyCode()) {
                if (pressCount < targetCount) {
                    // The earlier pending press is counted now, and this press becomes the new
                    // pending one. Example: two presses 100 ms apart count the first at once and
                    // the second on a poll 250 ms later.
                    if (awaitingRepeatPress)
                        pressCount++;

                    awaitingRepeatPress = true;
                    lastPressTimeNanos = System.nanoTime();

                    return true;
                }
            } else {
                // Reached for any key that is not the focus key and not ignored, including the
                // camera key.
                failedCount++;
            }
        }
        // Returns false when the test is disabled, the count is already full, or the key did not
        // match.
        return false;
    }

    @Override
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.focus_button_test_key_count);
    }

    @Override
    protected int getKeyCode() {
        return KeyEvent.KEYCODE_FOCUS;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

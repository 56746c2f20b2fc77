/*
 * Volume-down variant of the volume button test. It supplies the name, icons and key code, and the
 * key-count text. setTestDescription sets the description and a panel image chosen by the
 * descriptor's volume button position. It runs at init and again after a headset is removed.
 * updateKeyPress runs the base key-press step but diverts to the headset-unplug wait while
 * requiresHeadset is true.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;

public class VolumeDownButtonTest extends VolumeButtonTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.volume_down_button_test_label);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_down.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_down.png"));

        // Sets the initial description and panel; waitHeadsetUnplug calls the same method later to
        // put them back after showing unplug guidance.
        setTestDescription();
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    protected int getKeyCode() {
        return KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    @Override
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.volume_down_button_test_key_count);
    }

    @Override
    public TestState updateKeyPress() {
        // The base step always runs first, so its key counting happens even when its returned
        // state is then discarded below.
        TestState testState = super.updateKeyPress();

        // While requiresHeadset is true every call goes to the unplug wait, which returns to
        // updateKeyPress once no headset is detected, so the two states alternate.
        if (requiresHeadset) {
            return new TimerTestState(this, "WAIT_HEADSET_UNPLUG", "waitHeadsetUnplug", 250);
        }
        return testState;
    }

    @Override
    public void setTestDescription() {

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setDescription(R.string.volume_down_button_test_description);

        // RIGHT_REVERSE shows the volume-up right-side panel, and positions without a case keep
        // the previous image.
        switch (deviceDescriptor.getVolumeButtonsPosition()) {
            case LEFT:
                setDetailsImage("images/test_panels/volume_down_button_test_left.png");
                break;
            case RIGHT:
                setDetailsImage("images/test_panels/volume_down_button_test_right.png");
                break;
            case RIGHT_REVERSE:
                setDetailsImage("images/test_panels/volume_up_button_test_right.png");
                break;
            case BACK:
                setDetailsImage("images/test_panels/volume_down_button_test_back.png");
                break;
        }
    }
}

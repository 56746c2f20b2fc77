/*
 * Specializes the volume button test for the volume-up key by supplying its key code and key-count
 * label, and after init it picks the instruction panel image from where the device descriptor
 * places the volume buttons. When the inherited requiresHeadset flag is set, each key-press update
 * is replaced by a timer state that runs waitHeadsetUnplug instead of the state the parent
 * returned.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;

public class VolumeUpButtonTest extends VolumeButtonTest
{
    @Override
    public void init()
    {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.volume_up_button_test_label);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_up.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_up.png"));
        setTestDescription();
    }


    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    protected int getKeyCode()
    {
        return KeyEvent.KEYCODE_VOLUME_UP;
    }

    @Override
    protected String getKeyPressCountString()
    {
        return getContext().getString(R.string.volume_up_button_test_key_count);
    }

    @Override
    public TestState updateKeyPress()
    {
        TestState testState = super.updateKeyPress(); // see VolumeButtonTest

        // The parent's update always runs first, so its side effects happen even when its returned
        // state is discarded for the headset-unplug wait with a 250 argument.
        if (requiresHeadset)
        {
            return new TimerTestState(VolumeUpButtonTest.this, "WAIT_HEADSET_UNPLUG", "waitHeadsetUnplug", 250);
        }
        else
        {
            return testState;
        }
    }

    @Override
    public void setTestDescription()
    {
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setDescription(R.string.volume_up_button_test_description);

        // RIGHT and RIGHT_REVERSE share one panel image, while any position not listed falls to
        // the default branch and sets no details image here.
        switch (deviceDescriptor.getVolumeButtonsPosition())
        {
            case LEFT:
                setDetailsImage("images/test_panels/volume_up_button_test_left.png");
                break;
            case RIGHT:
            case RIGHT_REVERSE:
                setDetailsImage("images/test_panels/volume_up_button_test_right.png");
                break;
            case BACK:
                setDetailsImage("images/test_panels/volume_up_button_test_back.png");
                break;
            default:
                break;
        }
    }
}

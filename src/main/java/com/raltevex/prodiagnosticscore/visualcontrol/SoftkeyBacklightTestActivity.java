/*
 * Runs a softkey backlight check. Unless the device descriptor says a light sensor drives the
 * backlight, the window asks for full button brightness. On devices that need a button press, the
 * first BACK or MENU down event and the first up event are consumed by the activity. Later ones go
 * through to the normal key handling.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

public class SoftkeyBacklightTestActivity extends TestActivity {

    private DeviceDescriptor deviceDescriptor = null;
    private boolean softkeyDownHandled = false;
    private boolean softkeyUpHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        // buttonBrightness takes 0 to 1, so 1 requests full brightness. When the light sensor
        // controls the backlight, the window setting is left alone.
        if (!deviceDescriptor.isSoftkeyBacklightControlledByLightSensor()) {
            layoutParams.buttonBrightness = 1;
            window.setAttributes(layoutParams);
        }

        // The flags are reset on each creation, so every new instance again consumes one down
        // event and one up event.
        softkeyDownHandled = false;
        softkeyUpHandled = false;

        super.onCreate(savedInstanceState);
    }

    /**
     * Do nothing for this test
     */
    @Override
    public void setLayout() {

    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK or MENU down is swallowed, returning true so the parent never sees
        // it. For example, a first BACK press lights the keys without leaving the test, while a
        // second BACK press reaches super.
        if (deviceDescriptor.doesSoftkeyBacklightRequiresButtonPress() && !softkeyDownHandled && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            softkeyDownHandled = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Tracked separately from the down flag, so the first up event is swallowed even when its
        // down event was not.
        if (deviceDescriptor.doesSoftkeyBacklightRequiresButtonPress() && !softkeyUpHandled && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            softkeyUpHandled = true;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}

package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Tests whether the Quick Clip hardware button can be pressed.
 *
 */
public class QuickClipButtonTest extends ButtonTest {

    /**
     * Returned by getKeyCode for the base key-press handling.
     */
    public static final int KEYCODE_KEY_QUICKCLIP = 225;

    private DeviceDescriptor deviceDescriptor;
    private BroadcastReceiver closeDialogReceiver;

    /**
     * Initialize this Test. This is executed once during initialization of ProDiagnostics
     */
    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.quick_clip_button_test_label);
        // The description follows the same three-way split as updateKeyPress: API 21 and above,
        // the descriptor intent flag, or a plain key press.
        if (Build.VERSION.SDK_INT >= 21) {  // Lollipop, API Level 21 and above
            setDescription(R.string.quick_clip_button_test_description_lollipop);
        } else if (deviceDescriptor.useIntentForQuickClipButtonTest()) {
            setDescription(R.string.quick_clip_button_test_description);
        } else {
            setDescription(R.string.quick_clip_button_test_press_key);
        }
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
        setDetailsImage("images/test_panels/quick_clip_button_test.png");
    }

    /**
     * Returns the type of this test.
     *
     * @return test type
     */
    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.QUICKCLIP_BUTTON;
    }

    /**
     * Returns the support level (not supported, experimental, enabled, supported) of this test for
     * the device.
     *
     * @return test support
     */
    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public void setup() {
        super.setup();

        // On API 21 and above the test passes when a CLOSE_SYSTEM_DIALOGS broadcast is received.
        if (Build.VERSION.SDK_INT >= 21) {  // Lollipop, API Level 21
            // Any CLOSE_SYSTEM_DIALOGS broadcast received while registered passes the test.
            closeDialogReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().endsWith(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registered on the application context. Teardown unregisters on the same context.
            ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(closeDialogReceiver, filter);
        }
    }

    @Override
    public void teardown() {
        // Uses the same API check as setup, so unregistering happens only when a receiver was
        // registered.
        if (Build.VERSION.SDK_INT >= 21) {  // Lollipop, API Level 21
            ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(closeDialogReceiver);
        }
        super.teardown();
    }

    @SuppressLint("NewApi")
    @Override
    public TestState updateKeyPress() {
        // On API 21 and above the result comes only from the receiver. The base key-press handling
        // is skipped and null is returned.
        if (Build.VERSION.SDK_INT >= 21) {  // Lollipop, API Level 21
            setResults(getContext().getString(R.string.quick_clip_button_test_instructions_lollipop));
            return null;
        } else if (!deviceDescriptor.useIntentForQuickClipButtonTest()) {
            // Below API 21 without the descriptor flag, this broadcast is sent on every update
            // before the base handling runs.
            Intent intent = new Intent("com.lge.QuickClip.action.internal.FINISH_QUICKCLIP");
            getContext().sendBroadcast(intent);
        }
        return super.updateKeyPress();
    }

    /**
     * Format message displayed to the user to describe how many times the key has been pressed. We modify the message so that it tells the user what to do.
     * @return formatted additional instructions for the user
     */
    @Override
    protected String getKeyPressCountString() {
        // Returns the same instruction text whatever the press count is.
        return getContext().getString(R.string.quick_clip_button_test_key_count);
    }

    /**
     * Returns whether or not this test runs in the background. This test runs in the background.
     * @return true if this test runs in the background
     */
    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    protected int getKeyCode() {
        return KEYCODE_KEY_QUICKCLIP;
    }

    /**
     * Returns whether or not this Test should automatically rotate the Activity to match the physical
     * rotation of the device.
     *
     * @return true if image can rotate
     */
    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

}

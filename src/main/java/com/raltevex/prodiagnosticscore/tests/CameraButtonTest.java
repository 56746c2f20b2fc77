/*
 * Applies the press-counting ButtonTest to the hardware camera key. It supplies the test's labels
 * and images, and ignores the focus key so that pressing the camera key halfway does not count as
 * a wrong press.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class CameraButtonTest extends ButtonTest {

    public void init() {
        super.init();

        DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.camera_button_test_label);
        setDescription(R.string.camera_button_test_press_key);
        setIconImage(dd.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setThumbnail(dd.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setDetailsImage("images/test_panels/camera_button_test.png");
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.CAMERA_BUTTON;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }



    @Override
    public List<Integer> getIgnoredKeyCodes() {
        // Without this, each focus event would raise failedCount, and under the default limit of
        // one wrong press the test would fail.
        List<Integer> ignoredKeyCodes = new ArrayList<Integer>();

        // Don't pick up focus button presses
        ignoredKeyCodes.add(KeyEvent.KEYCODE_FOCUS);

        return ignoredKeyCodes;
    }

    @Override
    protected String getKeyPressCountString() {
        // This string must take the same two format arguments as the base version: the press count
        // and the result marker.
        return getContext().getString(R.string.camera_button_test_key_count);
    }

    @Override
    protected int getKeyCode() {
        return KeyEvent.KEYCODE_CAMERA;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

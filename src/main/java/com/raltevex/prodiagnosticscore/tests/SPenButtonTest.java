/*
 * Configures a ButtonTest variant for the pen's button. init sets the label, description, icon,
 * thumbnail and detail panel from string resources and device-descriptor asset paths. The
 * overrides supply the activity class, the S_PEN test type, the key code, the key-count label and
 * the ignored key codes.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.SPenButtonTestActivity;

import java.util.ArrayList;
import java.util.List;

public class SPenButtonTest extends ButtonTest {

    @Override
    public void init() {
        // super.init() runs first, so the name, images and panel set below replace any defaults
        // the base class assigns.
        super.init();
        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.spen_button_test_label);
        setDescription(R.string.spen_button_test_description);
        // Icon and thumbnail load the same drawable through the device descriptor, while the
        // details panel is passed as a path string.
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_spen_button.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_spen_button.png"));
        setDetailsImage("images/test_panels/spen_button_test.png");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return SPenButtonTestActivity.class;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.S_PEN;
    }

    @Override
    public TestSupport getTestSupport() {
        // Enabled only on API 21 (Lollipop) and above; older releases report DISABLED.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? TestSupport.ENABLED : TestSupport.DISABLED;
    }

    @Override
    protected String getKeyPressCountString() {
        return getContext().getString(R.string.spen_button_test_key_count);
    }

    @Override
    protected int getKeyCode() {
        // A fixed literal rather than a KeyEvent constant; changing it changes which key press
        // this test looks for.
        return 23012;
    }

    @Override
    public List<Integer> getIgnoredKeyCodes() {
        // A new list is built on each call, holding the two codes 238 and 239.
        List<Integer> codes = new ArrayList<>();

        codes.add(238);
        codes.add(239);

        return codes;
    }

    @Override
    public boolean isOrientationLocked() {
        return true;
    }

}

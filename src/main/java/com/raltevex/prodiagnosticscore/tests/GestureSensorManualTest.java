package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * The manual gesture sensor test works like a regular display message test, so it extends the base
 * display message test and only customizes its texts and images.
 */
public class GestureSensorManualTest extends DisplayMessageTest {

    /**
     * The init method is called after an instance of the test has been created. Any initialization that has to be
     * done for the instance goes here.
     */
    public void init() {
        // Shares the label and description with GestureSensorTest. The two are told apart only by
        // getTestType().
        super.init();
        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.gesture_sensor_test_label);
        setDescription(R.string.gesture_sensor_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_gesture_sensor.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_gesture_sensor.png"));
        // Uses the same panel as the first right-to-left frame of the automatic gesture test.
        setDetailsImage("images/test_panels/gesture_sensor_1_test.png");
    }

    /**
     * This method specifies the test type so that it can be identified in different parts of the framework. The
     * test type is also used to identify the result of the test. Use the constants defined in TestType.
     *
     * @return The TestType for the test.
     */
    public TestTypes.TestType getTestType() {
        // Keeps results for this manual variant separate from GESTURE_SENSOR.
        return TestTypes.TestType.GESTURE_SENSOR_MANUAL;
    }

    /**
     * Specifies the test support level tells us if the test is supported on the device and if the user is allowed to
     * run it.
     *
     * @return The TestSupport level for the test.
     */
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

}

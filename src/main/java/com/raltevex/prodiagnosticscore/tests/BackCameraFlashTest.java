/*
 * Reuses the back camera test for the flash check. It changes the name, images and test type, and
 * shows flash instructions after setup.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class BackCameraFlashTest extends BackCameraTest {

  @Override
  public void init() {
    super.init();

    DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.back_camera_flash_test_label);
    this.setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_flash.png"));
    this.setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_flash.png"));
    this.setDetailsImage("images/test_panels/flash_test.png");
  }

  @Override
  public void setup() {
    super.setup();

    // Set after super.setup, so it replaces the flash notice that BackCameraTest.setup may have
    // written.
    this.setResults(getContext().getString(R.string.back_camera_flash_test_instructions));
  }

  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.FLASH;
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }
}

/*
 * Configures the inherited button test for the Back key. It supplies the key code, the press-count
 * string and the instruction dialog the base class uses, and takes the header text from the device
 * descriptor.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class BackButtonTest extends ButtonTest {

  @Override
  public void init() {
    super.init();

    DeviceDescriptor deviceDescriptor =
        DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.back_button_test_label);
    this.setDescription(R.string.back_button_test_description);
    this.setIconImage(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_button.png"));
    this.setThumbnail(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_button.png"));
    this.setDetailsImage("images/test_panels/back_button_test.png");

    // Device-specific instruction shown as the header; its value comes entirely from the
    // descriptor.
    this.headerText = deviceDescriptor.getBackButtonTestSpecialInstruction();
  }

  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.BACK_BUTTON;
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  protected int getKeyCode() {
    // The key code the base button test counts as a correct press.
    return KeyEvent.KEYCODE_BACK;
  }

  @Override
  protected String getKeyPressCountString() {
    return getContext().getString(R.string.back_button_test_key_count);
  }

  @Override
  public int getInstructionDialogMessage() {
    return R.string.back_button_test_instruction_dialog;
  }

  @Override
  public boolean isImageAutoRotate() {
    return false;
  }
}

/*
 * Tests the main rear camera. setup picks the first back-facing camera id and its natural angle.
 * openCamera opens that camera only when isCameraOpen is false, releasing any earlier handle
 * first. The forceFlashOn argument sets flashForcedOn, which makes openCamera turn flash mode on
 * and makes setup show a flash notice when the device supports the flash test.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Camera;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

public class BackCameraTest extends CameraTest {

  private DeviceDescriptor deviceDescriptor;
  /**
   * Cleared in init and set only by setArgument, so an argument applied before init would be lost.
   */
  private boolean flashForcedOn;

  @Override
  public void init() {
    super.init();

    deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.back_camera_test_label);
    this.updateDescription();
    this.setIconImage(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
    this.setThumbnail(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
    this.setDetailsImage("images/test_panels/back_camera_test.png");

    flashForcedOn = false;
  }

  @Override
  public void setup() {
    super.setup();

    // Example: with camera 0 front-facing and camera 1 back-facing, id 1 is chosen; with no
    // back-facing camera, no id is set here.
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        setCameraId(i);
        setCameraNaturalAngle(
                info.orientation + deviceDescriptor.getBackCameraNaturalAngleOffset());
        break;
      }
    }

    if (flashForcedOn && deviceDescriptor.isTestTypeSupported(TestTypes.TestType.FLASH)) {
      this.setResults(getContext().getString(R.string.back_camera_test_flash));
    }
  }

  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.BACK_CAMERA;
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  public Camera openCamera() {

    if (!isCameraOpen.get()) {
      try {
        // The flag can be false while an old handle remains, so that handle is released before
        // reopening.
        if (camera != null) {
          camera.release();
        }
        camera = Camera.open(getCameraId());
        if (camera != null) {
          isCameraOpen.set(true);
        } else {
          isCameraOpen.set(false);
        }
      } catch (RuntimeException e) {
        logger.log(Logger.Level.ERROR, e);
        camera = null;

        isCameraOpen.set(false);
      } catch (Throwable e) {
        Log.e("BackCameraTest", "Couldn't open camera: " + e.getMessage());
        camera = null;

        isCameraOpen.set(false);
      }

      // Flash is applied only when the open succeeded; a failure to set it is logged, and the
      // camera is still returned.
      if (flashForcedOn && camera != null) {
        try {
          Camera.Parameters parameters = camera.getParameters();
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
          camera.setParameters(parameters);
        } catch (RuntimeException e) {
          logger.log(Logger.Level.ERROR, e);
        }
      }
    }

    return camera;
  }

  @Override
  protected void updateDescription() {

    if (getMode() == CameraTest.StartMode.BUTTON) {
      this.setDescription(R.string.back_camera_test_button_description);
    } else {
      this.setDescription(R.string.back_camera_test_timer_description);
    }
  }

  @Override
  public int getPictureSampleSize() {
    return deviceDescriptor.getBackCameraSampleSize();
  }

  @Override
  public boolean setArgument(Argument argument) {

    // Only forceFlashOn is handled here; any other argument goes to the base class.
    if (argument.equals("forceFlashOn")) {
      flashForcedOn = Argument.getBooleanValue(argument.getValue());
      return true;
    } else {
      return super.setArgument(argument);
    }
  }

  @Override
  public boolean isFrontFacing() {
    return false;
  }

  @Override
  public boolean isImageAutoRotate() {
    return false;
  }
}

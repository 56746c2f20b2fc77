/*
 * Camera test aimed at a secondary rear camera. When more than two cameras exist, setup picks the
 * first back-facing camera with id 2 or more. Otherwise, on devices the descriptor marks as
 * dual-primary-mode, setup picks camera 0 and openCamera switches it to its secondary sensor with
 * a vendor parameter. openCamera reuses an open camera and records success in isCameraOpen.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Camera;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class BackCamera2Test extends CameraTest {

  private DeviceDescriptor deviceDescriptor;

  @Override
  public void init() {
    super.init();

    deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.back_camera_2_test_label);
    this.updateDescription();
    this.setIconImage(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
    this.setThumbnail(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
    this.setDetailsImage("images/test_panels/secondary_back_camera_test.png");
  }

  @Override
  public void setup() {
    super.setup();

    // Ids 0 and 1 are skipped. With four cameras, ids 2 and 3 are checked and the first
    // back-facing one wins; if neither faces back, the id set by the base setup is kept.
    if (Camera.getNumberOfCameras() > 2) {
      for (int i = 2; i < Camera.getNumberOfCameras(); i++) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          setCameraId(i);
          // Natural angle is sensor orientation plus the descriptor offset, for example 90 plus
          // 180 gives 270, with no wrap at 360.
          setCameraNaturalAngle(
                  info.orientation + deviceDescriptor.getBackCameraNaturalAngleOffset());
          break;
        }
      }
    } else if (deviceDescriptor.hasDualPrimaryModeCamera()) {
      setCameraId(0);
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(0, info);
      setCameraNaturalAngle(info.orientation + deviceDescriptor.getBackCameraNaturalAngleOffset());
    }
  }

  @Override
  public Camera openCamera() {

    // An already open camera is returned as is, so the dual-mode parameter is applied once per
    // open.
    if (isCameraOpen.get()) {
      return camera;
    }
    try {
      camera = Camera.open(getCameraId());
      if (camera != null) {
        if (deviceDescriptor.hasDualPrimaryModeCamera()) {
          Camera.Parameters params = camera.getParameters();
          // Vendor-specific key; it is set before the open flag so that a failure here falls into
          // the catch blocks below.
          params.set("hw-dual-primary-mode", "secondary");

          camera.setParameters(params);
        }

        isCameraOpen.set(true);

      } else {
        isCameraOpen.set(false);
      }
    } catch (RuntimeException e) {
      logger.log(Logger.Level.ERROR, e);
      camera = null;

      isCameraOpen.set(false);
    } catch (Throwable e) {
      logger.log(Logger.Level.ERROR, "Couldn't open camera: " + e.getMessage());
      camera = null;

      isCameraOpen.set(false);
    }

    return camera;
  }

  @Override
  protected void updateDescription() {

    // The description depends on the start mode.
    if (getMode() == CameraTest.StartMode.BUTTON) {
      this.setDescription(R.string.back_camera_2_test_button_description);
    } else {
      this.setDescription(R.string.back_camera_2_test_timer_description);
    }
  }

  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.BACK_CAMERA_2;
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  public int getPictureSampleSize() {
    return deviceDescriptor.getBackCameraSampleSize();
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

/*
 * Opens a second front camera: setup looks for the first front-facing camera at index 2 or above
 * and records its id and corrected angle. openCamera then opens that id and keeps isCameraOpen in
 * step with whether a camera object is held. If no such camera is found, the id and angle stay as
 * the superclass set them. The description depends on the start mode, and the picture sample size
 * comes from the device descriptor.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class FrontCamera2Test extends CameraTest {

    private DeviceDescriptor deviceDescriptor;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.front_camera_2_test_label);
        updateDescription();
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_front_camera.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_front_camera.png"));
        setDetailsImage("images/test_panels/secondary_front_camera_test.png");
    }

    @Override
    public void setup() {
        super.setup();

        // Indexes 0 and 1 are skipped. Example: with four cameras where index 2 faces back and
        // index 3 faces front, id 3 is chosen; a sensor orientation of 270 plus an offset of 90
        // gives a natural angle of 360, with no wrapping here.
        if (android.hardware.Camera.getNumberOfCameras() > 2) {
            for (int i = 2; i < android.hardware.Camera.getNumberOfCameras(); i++) {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, info);
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    setCameraId(i);
                    setCameraNaturalAngle(info.orientation + deviceDescriptor.getFrontCameraNaturalAngleOffset());
                    return;
                }
            }
        }
    }

    @Override
    public android.hardware.Camera openCamera() {

        // Returns the camera already held, so repeated calls do not open it twice.
        if (isCameraOpen.get())
            return camera;

        try {
            // Camera.open throws RuntimeException when the camera cannot be opened, for example
            // when it is in use; that case is logged through the framework logger.
            camera = android.hardware.Camera.open(getCameraId());
            if (camera != null)
                isCameraOpen.set(true);
            else
                isCameraOpen.set(false);
        } catch (RuntimeException e) {
            logger.log(Logger.Level.ERROR, e);
            camera = null;
            isCameraOpen.set(false);
        } catch (Throwable e) {
            android.util.Log.e("FrontCamera2Test", "Couldn't open camera: " + e.getMessage());
            camera = null;
            isCameraOpen.set(false);
        }
        return camera;
    }

    @Override
    protected void updateDescription() {
        // Called from init, so the text follows the start mode known at that time.
        if (getMode() == StartMode.BUTTON)
            setDescription(R.string.front_camera_2_test_button_description);
        else
            setDescription(R.string.front_camera_2_test_timer_description);
    }

    @Override
    public boolean isFrontFacing() {
        return true;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FRONT_CAMERA_2;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public int getPictureSampleSize() {
        // The front-camera sample size from the device descriptor is used for pictures taken by
        // this test.
        return deviceDescriptor.getFrontCameraSampleSize();
    }
}

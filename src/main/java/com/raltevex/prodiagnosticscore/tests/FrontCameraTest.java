package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Camera;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * The front camera test takes a picture using the front facing camera of the device and
 * then displays that image. It extends the base camera test and customizes it for the front camera.
 */
public class FrontCameraTest extends CameraTest {

    /**
     * Set in init() and read by setup() and getPictureSampleSize(), so init() must run before
     * either.
     */
    private DeviceDescriptor descriptor;

    /**
     * The init method is called after an instance of the test has been created. Any initialization that has to be
     * done for the instance goes here.
     */
    public void init() {
        // The base init runs first so the name, icons and description set below replace whatever
        // it set.
        super.init();
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.front_camera_test_label);
        // The description depends on getMode(), so the text reflects the mode at the time of this
        // call.
        updateDescription();
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_front_camera.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_front_camera.png"));
        setDetailsImage("images/test_panels/front_camera_test.png");
    }

    /**
     * Makes the camera id and the natural rotation angle ready
     */
    public void setup() {
        super.setup();
        // Only the first front-facing camera is used. If none exists, the camera id and natural
        // angle keep the values left by super.setup().
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                setCameraId(i);
                // The sum is not wrapped. An orientation of 270 with an offset of 90 gives 360.
                setCameraNaturalAngle(cameraInfo.orientation + descriptor.getFrontCameraNaturalAngleOffset());
                break;
            }
        }
    }

    /**
     * Returns camera instance, if it is open, otherwise tries to open the camera.
     *
     * @return the camera, or null if it could not be opened
     */
    public Camera openCamera() {
        // Returns the cached instance without reopening, so repeated calls share one Camera.
        if (isCameraOpen.get()) {
            return camera;
        } else {
            try {
                // Camera.open throws a RuntimeException when the camera is in use or cannot be
                // connected. Every failure path leaves camera null and the flag false.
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
            } catch (Throwable t) {
                Log.e("FrontCameraTest", "Couldn't open camera: " + t.getMessage());
                camera = null;
                isCameraOpen.set(false);
            }
            return camera;
        }
    }

    protected void updateDescription() {
        // Every mode other than BUTTON gets the timer text.
        if (getMode() == StartMode.BUTTON) {
            setDescription(R.string.front_camera_test_button_description);
        } else {
            setDescription(R.string.front_camera_test_timer_description);
        }
    }

    /**
     * This method specifies the test type so that it can be identified in different parts of the framework. The
     * test type is also used to identify the result of the test. Use the constants defined in TestType.
     *
     * @return The TestType for the test.
     */
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FRONT_CAMERA;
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

    /**
     * Specifies the sampling value to be used while taking a picture with the front facing camera
     */
    @Override
    public int getPictureSampleSize() {
        return descriptor.getFrontCameraSampleSize();
    }

    /**
     * Determines whether the camera is front facing or not
     */
    @Override
    public boolean isFrontFacing() {
        // Always front facing, whichever camera id setup() picked.
        return true;
    }

    /**
     * Determines whether the image should be rotated automatically or not
     */
    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

}

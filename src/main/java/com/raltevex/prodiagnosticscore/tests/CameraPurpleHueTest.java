/*
 * Checks the back camera's torch. It opens camera 0 and waits for the activity's preview to be
 * displayed, then switches the flash to torch mode. The test passes if the camera accepts that
 * parameter and fails if it throws. The camera object and the isCameraOpen flag come from
 * CameraTest and are shared by openCamera and closeCamera. setup resets previewDisplayed, which
 * must become true before startFlashAndWaitForResult does anything beyond polling. A suite
 * argument can supply an instruction shown when the test starts.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Camera;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;
import com.raltevex.prodiagnosticscore.visualcontrol.CameraPurpleHueTestActivity;

public class CameraPurpleHueTest extends CameraTest {
    private boolean previewDisplayed;
    /**
     * Kept from init so setup can read the back camera angle offset without fetching the
     * descriptor again.
     */
    private DeviceDescriptor dd;
    /**
     * Comes from the testInstruction argument. While it is null, getFirstRunState only logs that
     * no instruction is set.
     */
    private LocalizableString instruction;

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#init()
     */
    @Override
    public void init() {
        super.init();

        dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.camera_purple_hue_test_label);
        updateDescription();

        setIconImage(dd.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
        setThumbnail(dd.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
        setDetailsImage("images/test_panels/back_camera_test.png");
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getActivityClass()
     */
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return CameraPurpleHueTestActivity.class;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.framework.Test#getPreconditionState()
     */
    @Override
    public TestState getPreconditionState() {
        // No precondition: the flow starts directly at getFirstRunState.
        return null;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.tests.CameraTest#isFrontFacing()
     */
    @Override
    public boolean isFrontFacing() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.tests.CameraTest#openCamera()
     */
    @Override
    public Camera openCamera() {
        // Does nothing while the flag says the camera is open, so repeated calls return the same
        // camera. Otherwise any stale camera object is released before a new one is opened.
        if (!isCameraOpen.get()) {
            try {
                if (camera != null) {
                    camera.release();
                }
                camera = Camera.open(getCameraId());
                if (camera != null) {
                    isCameraOpen.set(true);
                } else {
                    isCameraOpen.set(false);
                }
            } catch (Exception e) {
                logger.log(Logger.Level.ERROR, e);
                camera = null;
                isCameraOpen.set(false);
            }
        }
        return camera;
    }

    /* (non-Javadoc)
     * @see com.raltevex.prodiagnosticscore.tests.CameraTest#closeCamera()
     */
    @Override
    public void closeCamera() {
        if (isCameraOpen.get()) {
            // The flag is cleared first, so a second closeCamera call is a no-op instead of
            // releasing a null camera.
            isCameraOpen.set(false);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean setArgument(Argument arg) {
        if (arg.getName().equals("testInstruction")) {
            instruction = (LocalizableString) Argument.getArgumentValue(arg);
            return true;
        }
        return super.setArgument(arg);
    }

    @Override
    public void setup() {
        // Reset before super.setup so a preview flag from a previous run cannot let the flash step
        // start early.
        setPreviewDisplayed(false);
        super.setup();
        setCameraId(0);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        // Example: a sensor orientation of 90 with a descriptor offset of 180 gives 270. The sum
        // is not wrapped into 0-359 here.
        setCameraNaturalAngle(info.orientation + dd.getBackCameraNaturalAngleOffset());
    }

    @Override
    public TestState getFirstRunState() {
        if (instruction != null) {
            setResults(instruction.getString());
        } else {
            logger.log(Logger.Level.INFO, "No instruction set for test. Add instruction in test definition.");
        }
        return new TestState(this, "START_FLASH_AND_WAIT_FOR_RESULT", "startFlashAndWaitForResult");
    }

    public TestState startFlashAndWaitForResult() {
        // Polls with a 1000 delay until the preview is displayed and a camera exists, because
        // flash parameters are applied to the open camera.
        if (isPreviewDisplayed() && (camera != null)) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            try {
                camera.setParameters(params);
            } catch (RuntimeException e) {
                logger.log(Logger.Level.ERROR, e);
                // On failure the camera is closed before FAIL is set, releasing it for other
                // tests.
                closeCamera();
                setResults(getContext().getString(R.string.camera_purple_hue_test_flash_failure) + " - " + getContext().getString(R.string.fail_html));
                setSystemResult(TestResult.TestExecutionResult.FAIL);
                return null;
            }
            // PASS here means only that the torch setting was accepted. The test sets no result
            // for the hue itself.
            setSystemResult(TestResult.TestExecutionResult.PASS);
            return null;
        } else {
            return new TimerTestState(this, "START_FLASH_AND_WAIT_FOR_RESULT", "startFlashAndWaitForResult", 1000);
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.CAMERA_PURPLE_HUE;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    protected void updateDescription() {
        setDescription(R.string.camera_purple_hue_test_description);
    }

    /**
     * Within this class only setup writes this flag, setting it to false.
     * startFlashAndWaitForResult waits for it to become true.
     */
    public boolean isPreviewDisplayed() {
        return previewDisplayed;
    }

    public void setPreviewDisplayed(boolean previewDisplayed) {
        this.previewDisplayed = previewDisplayed;
    }

    public int getPictureSampleSize() {
        return 0;
    }
}

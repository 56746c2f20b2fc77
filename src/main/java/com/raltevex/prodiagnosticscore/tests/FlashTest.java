/*
 * Reuses the back-camera preview to test the flash: once the preview starts, the torch is switched
 * on, and monitorCamera polls every 250. The test passes once the preview has started. It fails if
 * the preview fails or the camera rejects the torch setting; that failure path sets a flag, shows
 * the failure text, asks the registered observer to stop the preview and sets FAIL. In operator
 * audit mode the test passes at once and the torch is never switched on.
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
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.FlashTestActivity;

import java.util.Collections;
import java.util.List;

public class FlashTest extends BackCameraTest {

    /**
     * Cached in init; supplies the dual-flash flag and the image files.
     */
    private DeviceDescriptor deviceDescriptor;

    /**
     * Set and cleared by the UI through setFlashTestObserver and clearFlashTestObserver;
     * handleFlashFailure calls its stopPreview.
     */
    private FlashTestObserver flashTestObserver;

    /**
     * Written by handleFlashFailure, which can run from the preview-started callback, and read by
     * the polling state; volatile makes the write visible to the poll.
     */
    private volatile boolean flashFailed;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.flash_test_label);

        if (deviceDescriptor.isDualFlash())
            setDescription(R.string.flash_test_description_dual_flash);
        else
            setDescription(R.string.flash_test_description);

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_flash.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_flash.png"));
        setDetailsImage("images/test_panels/flash_test.png");
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return FlashTestActivity.class;
    }

    @Override
    public TestState getFirstRunState() {
        // Operator audit runs need no camera interaction, so they pass here and no state is
        // returned.
        if (isOperatorAuditTest()) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            return null;
        }

        // Reset on every run so that a failure from an earlier run does not stop monitoring at
        // once.
        flashFailed = false;
        return new TestState(this, "MONITOR_CAMERA", "monitorCamera");
    }

    public TestState monitorCamera() {

        // A rejected torch setting has already failed the test, so monitoring stops.
        if (flashFailed)
            return null;

        // A preview that failed to start ends the test as a flash failure.
        if (didPreviewFailed()) {
            handleFlashFailure();
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // Only dual-flash devices get an extra prompt; otherwise the results text is set to an
        // empty string on each tick.
        if (deviceDescriptor.isDualFlash())
            sb.append(getContext().getString(R.string.flash_test_check_dual_flash));

        setResults(sb.toString());

        // Polling continues after PASS, so a later preview failure can still turn the result to
        // FAIL.
        if (isPreviewStarted())
            setSystemResult(TestResult.TestExecutionResult.PASS);

        return new TimerTestState(this, "MONITOR_CAMERA", "monitorCamera", 250);
    }

    private void handleFlashFailure() {
        // The flag is set first so that the next monitorCamera tick stops polling.
        flashFailed = true;
        displayFlashFailure();
        flashTestObserver.stopPreview();
        setSystemResult(TestResult.TestExecutionResult.FAIL);
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FLASH;
    }

    @Override
    public void notifyPreviewStarted() {
        super.notifyPreviewStarted();

        // The torch is left off in audit runs and in robot mode.
        if (!isOperatorAuditTest() && !BuildConfigUtils.isInRobotMode()) {
            turnOnFlash();
        }
    }

    public void turnOnFlash() {
        // Uses the legacy Camera parameters API; setParameters can throw RuntimeException when the
        // mode is not accepted, which is routed to the failure path.
        final Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

        try {
            camera.setParameters(params);
        } catch (RuntimeException e){
            logger.log(Logger.Level.ERROR, e);
            handleFlashFailure();
        }
    }

    @Override
    public void notifyPreviewStopped() {
        super.notifyPreviewStopped();
        // The camera is closed whenever the preview stops, including the stop asked for by
        // handleFlashFailure.
        closeCamera();
    }

    protected void displayFlashFailure() {
        StringBuilder results = new StringBuilder();
        results.append(getContext().getString(R.string.flash_test_fail));
        results.append(" - ");
        results.append(getContext().getString(R.string.fail_html));
        setResults(results.toString());
    }

    public void setFlashTestObserver(FlashTestObserver observer) {
        flashTestObserver = observer;
    }

    public void clearFlashTestObserver(FlashTestObserver observer) {
        // Clears only when the caller is the current observer, so an old observer that unregisters
        // late does not drop a newer one.
        if (flashTestObserver == observer)
            flashTestObserver = null;
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.flash_test_instruction_dialog;
    }

    @Override
    public List<String> getValidTestAuditModes() {
        return Collections.emptyList();
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }

    public interface FlashTestObserver {
        void stopPreview();
    }
}

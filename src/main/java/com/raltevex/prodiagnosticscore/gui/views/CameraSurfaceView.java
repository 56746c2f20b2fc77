/*
 * Shows a camera preview for a CameraTest, which supplies the camera through openCamera, and
 * reports success or failure back to that test. There are two setup paths. One constructor opens
 * the camera, sets its display orientation and picks a preview size. init opens the camera,
 * applies continuous focus when allowed and tries to configure the preview at once.
 * configurePreview only proceeds when the test marks the camera open and the surface exists, so it
 * is called from both init and surfaceCreated, and whichever comes second starts the preview.
 * Losing the surface closes the camera through the test.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.tests.CameraTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private CameraTest cameraTest;
    private Camera camera;
    private Display display;
    /**
     * Guards startPreview and stopPreview so the camera is not started or stopped twice.
     */
    private boolean previewing;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. It is one of the two conditions
     * configurePreview waits for.
     */
    private boolean surfaceReady = false;

    public CameraSurfaceView(Context context) {
        super(context);
    }

    @TargetApi(21)
    public CameraSurfaceView(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CameraSurfaceView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public CameraSurfaceView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * If opening fails, it returns before registering the surface callback, so no preview events
     * follow. On success, the preview itself starts later, from surfaceCreated.
     */
    public CameraSurfaceView(Context context, CameraTest cameraTest) {
        super(context);
        this.cameraTest = cameraTest;
        camera = this.cameraTest.openCamera();
        if (camera == null) {
            this.cameraTest
                    .notifyPreviewFailure();
            return;
        }

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        int orientation = 0;

        if (this.cameraTest.isFrontFacing()) {
            // A front camera's angle is negated to offset the mirroring: 270 gives (360 − 270) %
            // 360 = 90, and 0 gives 0. A back camera keeps its angle normalised, so 90 stays 90.
            orientation = (360 - this.cameraTest.getCameraNaturalAngle() % 360) % 360; // compensate the mirror
        } else { // back-facing
            orientation = (this.cameraTest.getCameraNaturalAngle() + 360) % 360;
        }
        camera.setDisplayOrientation(orientation);

        Parameters parameters = camera.getParameters();
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();

        // Use the last supported preview size
        Size size = previewSizes.get(previewSizes.size() - 1);
        // The surface takes the preview size with height and width swapped, so a 1920×1080 preview
        // gets a 1080×1920 surface.
        surfaceHolder.setFixedSize(size.height, size.width);
        parameters.setPreviewSize(size.width, size.height);

        camera.setParameters(parameters);

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void init(CameraTest cameraTest, Display display) {
        init(cameraTest, display, true);
    }

    public void init(CameraTest cameraTest, Display display, boolean applyDisplayOrientation) {
        this.cameraTest = cameraTest;
        this.display = display;
        camera = this.cameraTest.openCamera();
        if (camera == null) {
            this.cameraTest
                    .notifyPreviewFailure();
            return;
        }

        // Continuous focus is applied only when the test does not disable focus, the build is not
        // in robot mode and the device descriptor asks for it. A camera that rejects the mode
        // throws, and the error is logged so the default focus stays.
        if (!cameraTest.isCameraFocusDisabled() && !BuildConfigUtils.isInRobotMode()) {
            if(DeviceDescriptorManager.getInstance().getDeviceDescriptor().useContinuousFocus()) {
                try {
                    Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    Log.e("CameraTest", e.getMessage());
                }
            }
        }

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        // When this is false, the camera keeps whatever display orientation it already has.
        if (applyDisplayOrientation) {
            int orientation = 0;

            if (this.cameraTest.isFrontFacing()) {
                orientation = (360 - this.cameraTest.getCameraNaturalAngle() % 360) % 360; // compensate the mirror
            } else { // back-facing
                orientation = (this.cameraTest.getCameraNaturalAngle() + 360) % 360;
            }
            camera.setDisplayOrientation(orientation);
        }

        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // This may return early if the surface is not created yet. surfaceCreated then makes the
        // second attempt.
        configurePreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        configurePreview();
    }

    private void configurePreview() {
        // Readiness comes from the test's open flag, not from the camera field.
        if (!cameraTest.getIsCameraOpen()) {
             cameraTest.getLogger().log(Logger.Level.INFO, "Try to initialize surface but camera not open; this is fine unless the surface wasn't created on a different attempt");
             return;
        }

        if (!surfaceReady) {
            cameraTest.getLogger().log(Logger.Level.INFO, "Try to initialize surface but surface hasn't been created yet; this is fine unless the camera was not open on a different attempt");
            return;
        }

        boolean errors = false;
        try {
            Parameters parameters;

            // Fit the view to the display while keeping the preview's aspect ratio
            parameters = camera.getParameters();
            // The ratio is height over width, so a 1280×960 preview gives 0.75.
            float previewRatio = (float) parameters.getPreviewSize().height / parameters.getPreviewSize().width;

            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            // The window height loses the theme's action bar height when the theme resolves
            // actionBarSize. Otherwise 0 is subtracted.
            if (ProDiagnosticsCore.getInstance().getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }

            float winWidth = display.getWidth();
            float winHeight = display.getHeight() - actionBarHeight;
            float winRatio = winWidth / winHeight;

            ViewGroup.LayoutParams matrix = this.getLayoutParams();

            // With a 1080×1920 window (ratio 0.5625), a 0.75 preview fills the width: 1080 × 1440.
            // A 0.5 preview fills the height: 960 × 1920.
            if (previewRatio > winRatio) { // from left to right
                matrix.width = (int) winWidth;
                matrix.height = (int) (winWidth / previewRatio);
            } else { // from top to bottom
                matrix.width = (int) (winHeight * previewRatio);
                matrix.height = (int) winHeight;
            }

            this.setLayoutParams(matrix);
            camera.setPreviewDisplay(surfaceHolder);

            startPreview();

        } catch (IOException | RuntimeException e) {
            this.cameraTest.getLogger().log(Logger.Level.ERROR, e);
            errors = true;
        }

        // Each attempt that gets past the two readiness checks reports exactly one outcome.
        // Started is reported even when startPreview did nothing because the preview was already
        // running.
        if (errors) {
            this.cameraTest
                    .notifyPreviewFailure();
        } else {
            this.cameraTest
                    .notifyPreviewStarted();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface closes the camera and clears the readiness and preview flags. Preview
        // then waits for a new open and creation.
        this.cameraTest.closeCamera();
        cameraTest.setIsCameraOpen(false);
        surfaceReady = false;
        previewing = false;
    }

    /**
     * Does nothing when the preview is already running or no camera was opened.
     */
    public void startPreview() {
        if (!previewing) {
            if (camera != null) {
                camera.startPreview();
                previewing = true;
            }
        }
    }

    /**
     * If stopping throws, previewing stays true, so a later call tries again.
     */
    public void stopPreview() {
        if (previewing) {
            if (camera != null) {
                try {
                    camera.stopPreview();
                    previewing = false;
                } catch (RuntimeException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                }
            }
        }
    }
}

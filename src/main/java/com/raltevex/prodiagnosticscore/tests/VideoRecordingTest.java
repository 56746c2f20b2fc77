/*
 * Sets up a video recording test on one camera and opens that camera for the recording screen.
 * init loads labels and images and sets the defaults, and setArgument can then override them from
 * suite arguments. setup scans the device cameras to choose a camera index and its natural angle.
 * openCamera opens that index and applies a display rotation derived from that angle.
 * isFrontFacing reads cameraPosition, so the position argument has to be applied before setup runs
 * for a front camera to be chosen.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.hardware.Camera;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.VideoRecordingTestActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordingTest extends CameraTest {

    /**
     * Fetched in init and dereferenced by setup and isFrontFacing, so init must run before either
     * of them.
     */
    private DeviceDescriptor deviceDescriptor;
    private boolean voiceInstructionsEnabled;
    /**
     * Seconds of recording countdown, 4 by default; setArgument clamps it to 0..9, and
     * getRecordingCountdown exposes it.
     */
    private int recordingCountdown;
    /**
     * Countdown before recording starts, 0 by default and clamped to 0..9 the same way.
     */
    private int beforeRecordingCountdown;

    /**
     * Only the exact value "front" can select the front camera; any other string behaves like
     * "back".
     */
    private String cameraPosition;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.video_record_playback_test_label);
        setDescription(R.string.video_record_playback_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_video_recording.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_video_recording.png"));
        // Back-camera panel by default; setup swaps in the front-camera panel only when it picks a
        // front camera.
        setDetailsImage("images/test_panels/back_camera_test.png");

        voiceInstructionsEnabled = false;

        recordingCountdown = 4;
        beforeRecordingCountdown = 0;

        cameraPosition = "back";
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.VIDEO;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.IN_DEVELOPMENT;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return VideoRecordingTestActivity.class;
    }

    @Override
    public void setup() {

        // For a front camera the first matching index wins and the loop breaks. For a back camera
        // there is no break, so the last back-facing index wins. If nothing matches, whatever
        // camera id was set earlier stays.
        for (int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); cameraIndex++)
        {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraIndex, info);

            if (isFrontFacing() && info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                setCameraId(cameraIndex);

                // Natural angle is the sensor orientation plus a per-device offset, e.g.
                // orientation 270 with offset 0 gives 270; openCamera normalises it later.
                setCameraNaturalAngle(info.orientation + deviceDescriptor.getFrontCameraNaturalAngleOffset());
                setDetailsImage("images/test_panels/front_camera_test.png");
                break;
            }
            else if (!isFrontFacing() && info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                setCameraId(cameraIndex);

                setCameraNaturalAngle(info.orientation + deviceDescriptor.getBackCameraNaturalAngleOffset());
            }
        }

        super.setup();
    }

    @Override
    public void onStart() {
    }

    @Override
    public TestState getFirstRunState() {
        // Instruction text goes into the results, with the audio hint appended after an HTML line
        // break only when voice instructions are on; the method returns null instead of a next
        // state.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getContext().getString(R.string.video_record_playback_test_instructions));

        if (voiceInstructionsEnabled) {
            stringBuilder.append("<br>");
            stringBuilder.append(getContext().getString(R.string.video_record_playback_test_audio_insctructions));
        }

        setResults(stringBuilder.toString());
        return null;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.record_test_button);
    }

    @Override
    public boolean setArgument(Argument argument) {
        // Each recognised argument name is consumed here and returns true; any other name falls
        // through to the superclass.
        if (argument.equals("addVoiceInstructions")) {
            voiceInstructionsEnabled = Argument.getBooleanValue(argument.getValue());
            return true;
        } else if (argument.equals("recordingCountDown")) {

            // Out-of-range values are clamped rather than rejected, e.g. 12 becomes 9 and -3
            // becomes 0.
            recordingCountdown = Argument.getIntegerValue(argument.getValue());

            if (recordingCountdown < 0) {
                recordingCountdown = 0;
            }

            if (recordingCountdown > 9) {
                recordingCountdown = 9;
            }

            return true;
        } else if (argument.equals("beforeRecordingCountDown")) {

            beforeRecordingCountdown = Argument.getIntegerValue(argument.getValue());

            if (beforeRecordingCountdown < 0) {
                beforeRecordingCountdown = 0;
            }

            if (beforeRecordingCountdown > 9) {
                beforeRecordingCountdown = 9;
            }

            return true;
        } else if (argument.equals("cameraPosition")) {

            // Stored without validation, so a value such as "Front" or "left" leaves the back
            // camera selected.
            this.cameraPosition = argument.getValue();
            return true;
        } else {
            return super.setArgument(argument);
        }
    }

    @Override
    public Camera openCamera() {

        // When the camera is already marked open, nothing is reopened and the existing handle is
        // returned.
        if (!isCameraOpen.get()) {

            try {
                // Any earlier handle is released first, so two handles to the device are never
                // held at once.
                if (camera != null) {
                    camera.release();
                }
                camera = Camera.open(getCameraId());

                if (camera != null) {
                    int angle;
                    if (isFrontFacing()) {
                        // Front camera: angle = (360 - a % 360) % 360, so 270 gives 90 and 0 gives
                        // 0. Back camera: (a + 360) % 360, so 450 gives 90 and -90 gives 270.
                        angle = (360 - getCameraNaturalAngle() % 360) % 360;
                    } else {
                        angle = (getCameraNaturalAngle() + 360) % 360;
                    }

                    camera.setDisplayOrientation(angle);
                    // Camera.unlock lets another process, such as a media recorder, access the
                    // camera, and the flag is set only after this succeeds.
                    camera.unlock();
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

    @Override
    public boolean isFrontFacing() {
        // Front is used only when the position is "front" and the device descriptor supports the
        // front camera test; otherwise the back camera is used.
        return cameraPosition.equals("front") && deviceDescriptor.isTestTypeSupported(TestTypes.TestType.FRONT_CAMERA);
    }

    public int getRecordingCountdown() {
        return recordingCountdown;
    }

    public int getBeforeRecordingCountDown() {
        return beforeRecordingCountdown;
    }

    @Override
    public List<String> getPermissions() {
        // Camera access for video and audio recording for the soundtrack.
        List<String> permissionList = new ArrayList<>();

        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.RECORD_AUDIO);

        return permissionList;
    }

    @Override
    public List<String> getValidTestAuditModes() {

        List<String> validModes = new ArrayList<>();

        validModes.add("BlackPhoto");

        return validModes;
    }

    @Override
    protected void updateDescription() {
    }

    @Override
    public int getPictureSampleSize() {
        return 0;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

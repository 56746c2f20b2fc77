/*
 * Drives a manual capture with the secondary back camera, optionally followed by deleting gallery
 * images. setup resets the flags, getFirstRunState shows instructions, and waitingForPicture polls
 * every 250 ms until onCameraImageResult reports a capture for request 600. If either delete
 * argument is on, the start button switches from camera to gallery and waitingForPictureDelete
 * polls until none of the recorded image paths exist. The callback and the polling states share
 * imageCaptured, captureFailed, startButtonOpensCamera and cameraImages, so setup must run before
 * either reads them.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.SecondaryBackCameraTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to take a picture with the secondary back camera.
 * Depending on the arguments, the user is then asked to delete the images from the gallery
 * before the test passes. Two failed captures fail the test.
 */

public class SecondaryBackCameraManualTest extends StartButtonTest
        implements SecondaryBackCameraTestActivity.CameraImageResultInterface,
        StartButtonTestActivity.StartButtonInterface {

    private DeviceDescriptor deviceDescriptor;
    /**
     * Both delete flags default to true, so without arguments the test always goes through the
     * delete phase.
     */
    private Boolean shouldDeleteCapturedImages = true;
    private Boolean shouldDeleteGalleryImages = true;
    /**
     * Absolute file paths that must all disappear before the delete phase passes; it is filled
     * only when deleteAllGalleryImages is on, otherwise it stays empty.
     */
    private List<String> cameraImages = new ArrayList<String>();
    /**
     * These three flags are boxed and stay null until setup assigns them.
     */
    private Boolean imageCaptured;
    private Boolean captureFailed;
    private Boolean startButtonOpensCamera;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.secondary_back_camera_htc_manual_test_label);
        setDescription(R.string.secondary_back_camera_htc_manual_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setDetailsImage("images/test_panels/secondary_back_camera_test.png");
        // The start button stays disabled until setup enables it for the run.
        setStartButtonState(false);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {

        return SecondaryBackCameraTestActivity.class;
    }

    @Override
    public void setup() {
        // The flags are reset before super.setup so a rerun starts with the camera button and no
        // recorded failure.
        setStartButtonState(true);
        startButtonOpensCamera = true;
        this.captureFailed = false;
        this.imageCaptured = false;
        super.setup();
    }

    /**
     * The two recognised argument names set the delete flags through Argument.getBooleanValue; any
     * other argument is passed to the superclass and its result is returned.
     */
    @Override
    public boolean setArgument(Argument argument){
        // Check if argument is supported

        if(argument.equals("deleteCapturedImages"))
        {
            shouldDeleteCapturedImages = Argument.getBooleanValue(argument.getValue());
            return true;
        }
        else if (argument.equals("deleteAllGalleryImages")) {
            shouldDeleteGalleryImages = Argument.getBooleanValue(argument.getValue());
            return true;
        }
        else {
            return super.setArgument(argument);
        }
    }

    @Override
    public TestState getFirstRunState() {
        setResults(getContext().getString(R.string.secondary_back_camera_htc_manual_test_instruction));

        // Enters the polling loop; the state names waitingForPicture as the method to run.
        return new TestState(this,"WAITING_FOR_PICTURE","waitingForPicture");
    }

    @SuppressLint("NewApi")
    public TestState waitingForPicture() {

        if (this.imageCaptured)
        {
            StringBuilder resultsBuilder = new StringBuilder();
            // With both delete flags off, a single successful capture passes the test and
            // returning null ends it.
            if (!shouldDeleteCapturedImages && !shouldDeleteGalleryImages)
            {
                resultsBuilder.append(getContext().getString(R.string.secondary_back_camera_htc_manual_test_confirm_duallens_detection));

                setResults(resultsBuilder.toString());
                setSystemResult(TestResult.TestExecutionResult.PASS);
                return null; // terminate test.
            }
            else
            {
                // From here the start button opens the gallery instead of the camera, as reported
                // by doesStartButtonOpenCamera.
                this.startButtonOpensCamera = false;
                if (shouldDeleteGalleryImages)
                {
                    // The snapshot is taken after the capture, so it holds every image path in
                    // MediaStore's external images, the new picture included; the user must delete
                    // all of them.
                    cameraImages = getCameraImages(getContext().getApplicationContext());
                }
                setStartButtonString(getContext().getString(R.string.secondary_back_camera_test_start_button_gallery));
                setStartButtonState(true);

                return new TimerTestState(this,"WAITING_FOR_PICTURE_DELETE","waitingForPictureDelete",250);
            }
        }
        else {

            return new TimerTestState(this, "WAITING_FOR_PICTURE", "waitingForPicture", 250);
        }
    }

    public TestState waitingForPictureDelete() {
        Boolean picturesDeleted = true;
        StringBuilder resultsBuilder = new StringBuilder();

        // Stops at the first listed file that still exists; an empty list leaves picturesDeleted
        // true, so the first poll passes.
        for(String name : this.cameraImages)
        {
            File file = new File(name);
            if (file.exists())
            {
                picturesDeleted = false;
                break;
            }
        }

        if (!picturesDeleted) {
            // The button is re-enabled on every poll so the user can reopen the gallery until all
            // files are gone.
            setStartButtonState(true);
            resultsBuilder.append(getContext().getString(R.string.secondary_back_camera_test_waiting_picture_delete));

            setResults(resultsBuilder.toString());

            return new TimerTestState(this, "WAITING_FOR_PICTURE_DELETE", "waitingForPictureDelete", 250);
        }
        else {
            setStartButtonState(false);
            resultsBuilder.append(getContext().getString(R.string.secondary_back_camera_htc_manual_test_confirm_duallens_detection));
            resultsBuilder.append("<br>");
            resultsBuilder.append(getContext().getString(R.string.secondary_back_camera_test_picture_deleted));
            resultsBuilder.append(" - ");
            resultsBuilder.append(getContext().getString(R.string.pass_html));

            setResults(resultsBuilder.toString());
            setSystemResult(TestResult.TestExecutionResult.PASS);

            return null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCameraImageResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 600 is handled; results for any other request are ignored.
        if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK)
            {
                setStartButtonState(false);
                if (data != null && data.getData() != null)
                {
                    // RESULT_OK counts as a capture only when the intent carries a data URI;
                    // otherwise imageCaptured stays false and waitingForPicture keeps polling with
                    // the button disabled.
                    this.imageCaptured = true; // it is possible that capture suceeded but nothing was saved in the data.
                }
                else {
                    this.imageCaptured = false; // since there was no data to process consider this capture failed
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // A cancel re-enables the button and does not count toward the failure limit.
                setStartButtonState(true);
                setResults(getContext().getString(R.string.secondary_back_camera_test_no_picture));
            }
            else { // any other result code counts as a failed capture.
                // Failures are counted with one flag: the first other result code sets
                // captureFailed and allows a retry, the second sets FAIL.
                if (this.captureFailed)
                { // capture failed a second time.
                    setStartButtonState(false);

                    setResults(getContext().getString(R.string.secondary_back_camera_test_capture_failed_too_many) +
                               " - " + getContext().getString(R.string.fail_html));
                    setSystemResult(TestResult.TestExecutionResult.FAIL);
                }
                else {
                    this.captureFailed = true;

                    setStartButtonState(true);
                    setResults(getContext().getString(R.string.secondary_back_camera_test_capture_failed));
                }
            }
        }
    }

    @Override
    public TestTypes.TestType getTestType() {

        return TestTypes.TestType.SECONDARY_BACK_CAMERA_HTC_MANUAL;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    @Override
    public String getButtonString() {
        // Label used while the button opens the camera; waitingForPicture later replaces it with
        // the gallery label.
        return getContext().getString(R.string.secondary_back_camera_test_start_button_capture);
    }

    @Override
    public Boolean doesStartButtonOpenCamera() {
        return startButtonOpensCamera;
    }

    /**
     * Queries all columns of the external images table and collects the DATA path of every row;
     * when there are no rows the list is empty. The cursor is closed before returning.
     */
    public static List<String> getCameraImages(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        ArrayList<String> result = new ArrayList<String>(cursor.getCount());
        if(cursor.moveToFirst()){
            final int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            do{
                final String data = cursor.getString(dataIndex);
                result.add(data);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    @Override
    public void onStart()
    {
        // Do nothing :
        // This can be overriden in derived class.
        //
    }

    @Override
    public void teardown() {

    }


    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public boolean isSuspendable() {
        // Returns true so the test may be suspended while the camera or gallery is in the
        // foreground.
        return true;
    }

}

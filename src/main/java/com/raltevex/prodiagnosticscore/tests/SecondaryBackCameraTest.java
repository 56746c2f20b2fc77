/*
 * Checks that the rear camera stores depth information. The start button opens the camera, and the
 * camera's result reaches onCameraImageResult, which records the image path, asks the dual lens
 * library whether the picture is a dual image, and sets flags that the polling state
 * waitingForPicture reads. A dual image passes at once unless a delete option is on. In that case
 * the button switches to the gallery, and waitingForPictureDelete polls until none of the listed
 * image files exists. A picture without depth information asks for another picture, and a second
 * failed capture fails the test.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.htc.lib1.duallens.DualLens;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.FileUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.SecondaryBackCameraTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SecondaryBackCameraTest extends StartButtonTest implements SecondaryBackCameraTestActivity.CameraImageResultInterface, StartButtonTestActivity.StartButtonInterface {
    
    private DeviceDescriptor deviceDescriptor;
    /**
     * Holds the path of every image the camera returns. waitingForPicture may replace it with
     * every gallery image path, and waitingForPictureDelete waits until none of these files
     * exists.
     */
    private List<String> cameraImagePaths = new ArrayList<String>();
    /**
     * onCameraImageResult writes these flags and waitingForPicture reads them. dualImage stays
     * null until a result arrives, and it is set back to null after a single image is handled.
     */
    private Boolean dualImage, imageCaptured, captureFailed, depthInfoAbsent, startButtonOpensCamera;
    /**
     * When either delete option is true, a dual image does not pass at once: the user must first
     * delete images from the gallery. Both default to true, and setArgument can change them.
     */
    private Boolean deleteCapturedImages=true;
    private Boolean deleteAllGalleryImages=true;

    @Override
    public void init() {
        super.init();
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.secondary_back_camera_test_label);
        setDescription(R.string.secondary_back_camera_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_camera.png"));
        setDetailsImage("images/test_panels/secondary_back_camera_test.png");
        // The button stays disabled until setup enables it for a run.
        setStartButtonState(false);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return SecondaryBackCameraTestActivity.class;
    }

    @Override
    public void setup() {
        // Resets the per-run flags and points the start button at the camera before the inherited
        // setup runs, so a repeated run starts with no capture and no earlier failure.
        setStartButtonState(true);
        startButtonOpensCamera=true;
        captureFailed = false;
        depthInfoAbsent=false;
        imageCaptured=false;
        super.setup();
    }

    @Override
    public boolean setArgument(Argument argument) {

        // Handles these two argument names; any other argument goes to the parent class.
        if (argument.equals("deleteCapturedImages")) {
            deleteCapturedImages=Argument.getBooleanValue(argument.getValue());
            return true;
        }

        if (argument.equals("deleteAllGalleryImages")) {
            deleteAllGalleryImages=Argument.getBooleanValue(argument.getValue());
            return true;
        }

        return super.setArgument(argument);
    }

    @Override
    public TestState getFirstRunState() {

        setResults(getContext().getString(R.string.secondary_back_camera_test_instruction));

        return new TestState(this, "WAITING_FOR_PICTURE", "waitingForPicture");
    }

    @SuppressLint("NewApi")
    public TestState waitingForPicture() {
        // Until onCameraImageResult sets imageCaptured, the last return re-queues this method on a
        // 250 timer.
        if (imageCaptured) {
            StringBuilder stringBuilder = new StringBuilder();
            if (dualImage) {
                //the second camera image has been captured - test passed
                if (!(deleteCapturedImages || deleteAllGalleryImages)) {
                    stringBuilder.append(getContext().getString(R.string.secondary_back_camera_test_depth_info_present)).append(" - ").append(getContext().getString(R.string.pass_html));
                    setResults(stringBuilder.toString());
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                    return null;
                } else {
                    // From here doesStartButtonOpenCamera reports false, so the button opens the
                    // gallery instead of the camera.
                    startButtonOpensCamera=false;
                    if (deleteAllGalleryImages){
                        // Replaces the captured paths with the path of every image in external
                        // media, so the test waits until the whole gallery is gone. With only
                        // deleteCapturedImages on, the list keeps just the captured paths.
                        cameraImagePaths=getCameraImages(getContext().getApplicationContext());
                    }
                    setStartButtonString(getContext().getString(R.string.secondary_back_camera_test_start_button_gallery));
                    setStartButtonState(true);
                    return new TimerTestState(this, "WAITING_FOR_PICTURE_DELETE", "waitingForPictureDelete", 250);
                }

            } else if (depthInfoAbsent) {
                // The single image is captured, depth file is still absent
                stringBuilder.append(getContext().getString(R.string.secondary_back_camera_test_depth_info_still_absent));
                setResults(stringBuilder.toString());
                // Clearing dualImage and imageCaptured makes the next poll wait for a new result.
                // With depthInfoAbsent true, the next single image takes the still-absent branch
                // above.
                dualImage = null;
                imageCaptured = false;
                depthInfoAbsent = true;
                setStartButtonState(true);
                return new TimerTestState(this, "WAITING_FOR_PICTURE", "waitingForPicture", 250);
            } else {
                // Capture a single image and inform user that image file is absent
                stringBuilder.append(getContext().getString(R.string.secondary_back_camera_test_depth_info_absent));
                setResults(stringBuilder.toString());
                dualImage = null;
                imageCaptured = false;
                depthInfoAbsent = true;
                setStartButtonState(true);
                return new TimerTestState(this, "WAITING_FOR_PICTURE", "waitingForPicture", 250);
            }

        }
        return new TimerTestState(this, "WAITING_FOR_PICTURE", "waitingForPicture", 250);
    }

    public TestState waitingForPictureDelete() {
        StringBuilder stringBuilder = new StringBuilder();
        Boolean isAllPicturesDeleted = true;
        // A single remaining file is enough to keep waiting. An empty list counts as all deleted
        // and passes at once.
        for (String path : cameraImagePaths) {
            File file = new File(path);
            if (file.exists()) {
                isAllPicturesDeleted = false;
                break;
            }
        }
        if (!isAllPicturesDeleted) {
            setStartButtonState(true);
            stringBuilder.append(getContext().getString(R.string.secondary_back_camera_test_depth_info_present)).append("<br>").append(getContext().getString(R.string.secondary_back_camera_test_waiting_picture_delete));
            setResults(stringBuilder.toString());
            return new TimerTestState(this, "WAITING_FOR_PICTURE_DELETE", "waitingForPictureDelete", 250);
        } else {
            // Every listed file is gone: the button is disabled, the pass is reported and a null
            // state ends the test.
            setStartButtonState(false);
            stringBuilder.append(getContext().getString(R.string.secondary_back_camera_test_depth_info_present)).append("<br>").append(getContext().getString(R.string.secondary_back_camera_test_picture_deleted)).append(" - ").append(getContext().getString(R.string.pass_html));
            setResults(stringBuilder.toString());
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCameraImageResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 600 are handled; any other code leaves the test state
        // untouched.
        if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK) {

                // The button stays disabled while the result is evaluated; waitingForPicture
                // enables it again if another picture is needed.
                setStartButtonState(false);
                /* check if we have data */
                if (data != null && data.getData() != null) {
                    Uri cameraImageUri = data.getData();
                    // The content URI is turned into a file path so that the dual lens check and
                    // the later File.exists checks can read the file.
                    String path = FileUtils.getRealPathFromURI(getContext().getApplicationContext(), cameraImageUri);
                    cameraImagePaths.add(path);
                    logger.log(Logger.Level.INFO, "Image path: " + path);


                    // The dual lens library tells whether the picture holds depth information;
                    // without it, waitingForPicture takes a depth-absent branch and asks for
                    // another picture.
                    dualImage = DualLens.isDualImage(path);
                    logger.log(Logger.Level.INFO, "Is dual image? = " + dualImage);
                    imageCaptured = true;


                } else {
                    // No image URI returned by the camera app
                    dualImage = false;
                    // Because depthInfoAbsent is already true, the next poll shows the
                    // still-absent message instead of the first-time one.
                    imageCaptured = true;
                    depthInfoAbsent = true;
                }


            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel is neither a pass nor a failure; the button is enabled again so the
                // user can retry.
                setStartButtonState(true);
                setResults(getContext().getString(R.string.secondary_back_camera_test_no_picture));
            } else {
                // If the app returns non OK result - do not immediately fail the test.
                // Just set captureFailed to true and repeat to retake the photo.
                // Capture has failed twice - test failed.

                if (captureFailed){
                    setStartButtonState(false);
                    setResults(getContext().getString(R.string.secondary_back_camera_test_capture_failed_too_many) + " - " + getContext().getString(R.string.fail_html));
                    setSystemResult(TestResult.TestExecutionResult.FAIL);
                }
                else {
                    captureFailed = true;
                    setStartButtonState(true);
                    setResults(getContext().getString(R.string.secondary_back_camera_test_capture_failed));
                }

            }
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.SECONDARY_BACK_CAMERA;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.DEPRECATED;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.secondary_back_camera_test_start_button_capture);
    }

    @Override
    public Boolean doesStartButtonOpenCamera() {
        // This is true after setup and becomes false once a dual image must be deleted.
        return startButtonOpensCamera;
    }


    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public void onStart() {

    }

    /**
     * Collects the DATA column of every row in the external images table; an empty table gives an
     * empty list. It is static, so it reads no test state.
     */
    public static List<String> getCameraImages(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        List<String> names = new ArrayList<String>(cursor.getCount());

        if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws if the provider has no DATA column.
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            do {
                names.add(cursor.getString(column_index_data));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return names;
    }

    @Override
    public boolean isSuspendable() {
        return true;
    }

    @Override
    public void teardown() {
    }
}

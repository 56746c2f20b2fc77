/*
 * Runs the camera tests on a phone built by phoneWithCameras, where the PhoneCamera shadow makes a
 * missing camera id or an unlisted flash mode throw. A run usually goes: list the cameras, start
 * the test, press Start until the preview shows, report the surface as created, wait for the
 * preview, then tap to capture. Cases that run twice in one method stop the first run before
 * setting up the phone again. Captures answered by the camera app go through captured, and the
 * manual case reads the gallery from a provider registered for the media store.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The camera tests through CameraTestActivity and its preview surface, fed by Robolectric's camera
 * and surface shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestsTest.PhoneCamera.class)
public class CameraTestsTest {

    /**
     * Facings for phoneWithCameras, where a facing's place in the argument list becomes its camera
     * id.
     */
    static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The phone's cameras as Android drives them: a camera that the phone lacks can't be opened, and
     * a flash mode that the camera doesn't list is refused.
     */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Ids run from 0 to one below the camera count, so with no cameras listed even id 0
            // throws and the running test sees the failure.
            if (cameraId >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            String flashMode = parameters.getFlashMode();
            // A null flash mode is not checked; a mode the camera does not list throws before
            // anything is stored, which is how the runs without torch fail.
            if (flashMode != null && !parameters.getSupportedFlashModes().contains(flashMode)) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /** Starts the phone anew with these cameras, camera access granted and the shutter sound playable. */
    static void phoneWithCameras(int... facings) {
        // Clearing first drops cameras from an earlier call, so a second setup in the same method,
        // even one with no cameras, starts from an empty list.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        TestEnvironment.restartProgram();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Every data source is reported as 50 ms long with no preparation delay, so recordings can
        // be prepared and played back.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    /** Presses Start once the test's setup is done, until the preview shows or the test ends. */
    static SurfaceView pressStart(DefinedTestRun run) {
        // The pause and the idled main looper let the activity lay out its views before they are
        // looked up.
        sleep(300);
        View start = run.activity.findViewById(R.id.startButton);
        View preview = run.activity.findViewById(R.id.cameraRelativeLayout);
        // Start is clicked on every poll, since early clicks may come before the test is ready;
        // the loop also ends once the test has a result, so a run that fails on start returns too.
        TestEnvironment.idleUntil(() -> {
            start.performClick();
            return preview.getVisibility() == View.VISIBLE
                    || run.test.getSystemResult() != TestExecutionResult.INCOMPLETE;
        }, 5000);
        return run.activity.findViewById(R.id.surfaceView);
    }

    /** Android's report that the surface under the view is ready. */
    static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks during the
        // loop does not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an assertion error, so callers need no throws clause; the idle
            // then runs what was posted during the sleep.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lists torch among the flash modes of the camera with this id, as a phone with a flash LED does. */
    static void torch(int cameraId) {
        Camera camera = Camera.open(cameraId);
        camera.getParameters().set("flash-mode-values", "auto,on,off,torch");
        camera.release();
    }

    /** Ends the running test, as the next test's start does. */
    private static void stopTest() {
        ProDiagnosticsCore.getInstance().getTestRunController().stopTest();
    }

    @org.junit.Test
    public void backCameraPassesWithATappedPicture() {
        phoneWithCameras(BACK);
        DefinedTestRun run = new DefinedTestRun("BackCameraTest");
        SurfaceView preview = pressStart(run);
        surfaceCreated(preview);
        // The tap comes after the preview has started, so the capture goes through the running
        // preview; the picture is then expected under CameraTest.FILE_NAME in the files directory.
        TestEnvironment.idleUntil(() -> ((CameraTest) run.test).isPreviewStarted(), 5000);
        preview.performClick();
        run.await(TestExecutionResult.PASS);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), CameraTest.FILE_NAME).exists());
        // the largest supported size within the descriptor's maximum
        Camera.Size size = Camera.open(0).getParameters().getPictureSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.imageView).getVisibility());
    }

    @org.junit.Test
    public void backDuringThePreviewShowsTheInstructionsAgain() {
        phoneWithCameras(BACK);
        DefinedTestRun run = new DefinedTestRun("BackCameraTest");
        pressStart(run);
        run.activity.onBackPressed();
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.testCardView).getVisibility());
    }

    @org.junit.Test
    public void backCameraFailsWithoutACameraAndCustomCameraUsesTheOnlyOne() {
        // With no cameras, opening id 0 throws in PhoneCamera and the run fails with the
        // could-not-be-started text.
        phoneWithCameras();
        DefinedTestRun none = new DefinedTestRun("BackCameraTest", true);
        pressStart(none);
        none.await(TestExecutionResult.FAIL);
        TestEnvironment.idleUntil(() -> none.test.getResultString().startsWith("The camera could not be started - "), 5000);
        // The first run is ended before the phone is set up again.
        stopTest();

        phoneWithCameras(BACK);
        DefinedTestRun custom = new DefinedTestRun("CustomCameraTest", true);
        surfaceCreated(pressStart(custom));
        TestEnvironment.idleUntil(() -> ((CameraTest) custom.test).isPreviewStarted(), 5000);
    }

    @org.junit.Test
    public void eachCameraTestOpensItsOwnCamera() {
        // Ids 0 to 3 face back, front, back and front. The front test takes id 1, the second back
        // and front tests take 2 and 3, and the custom test takes 0; the assertion message names
        // the test, so a wrong id shows which one.
        phoneWithCameras(BACK, FRONT, BACK, FRONT);
        String[] tests = {"FrontCameraTest", "BackCamera2Test", "FrontCamera2Test", "CustomCameraTest"};
        int[] cameraIds = {1, 2, 3, 0};
        for (int i = 0; i < tests.length; i++) {
            pressStart(new DefinedTestRun(tests[i], i == 3));
            assertEquals(tests[i], cameraIds[i], ShadowCamera.getLastOpenedCameraId());
            stopTest();
        }
    }

    @org.junit.Test
    public void flashPassesWhenTheTorchLightsAndFailsWhenTheCameraRefusesIt() {
        phoneWithCameras(BACK);
        torch(0);
        DefinedTestRun run = new DefinedTestRun("FlashTest", true);
        FrameLayout frame = run.activity.findViewById(R.id.frameLayout);
        // The flash test places its own surface view in the frame; its creation is reported once
        // it appears, and up to 10000 ms are allowed for that.
        TestEnvironment.idleUntil(() -> frame.getChildCount() > 0, 10000);
        surfaceCreated((SurfaceView) frame.getChildAt(0));
        run.await(TestExecutionResult.PASS);
        // After the pass, the camera holds the torch mode that torch listed.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        stopTest();

        // Without torch listed, setting the torch mode throws in PhoneCamera and the run fails
        // with the flash text.
        phoneWithCameras(BACK);
        DefinedTestRun noTorch = new DefinedTestRun("FlashTest", true);
        FrameLayout noTorchFrame = noTorch.activity.findViewById(R.id.frameLayout);
        TestEnvironment.idleUntil(() -> noTorchFrame.getChildCount() > 0, 10000);
        surfaceCreated((SurfaceView) noTorchFrame.getChildAt(0));
        noTorch.await(TestExecutionResult.FAIL);
        TestEnvironment.idleUntil(() -> noTorch.test.getResultString().startsWith("The flash could not be turned on - "), 5000);
    }

    @org.junit.Test
    public void purpleHuePassesWithTheTorchOnAndFailsWhenTheCameraRefusesIt() {
        phoneWithCameras(BACK);
        torch(0);
        DefinedTestRun run = new DefinedTestRun("CameraPurpleHueTest", true);
        // The purple hue test needs no surface report; pressing Start is enough to reach a result.
        pressStart(run);
        run.await(TestExecutionResult.PASS);
        stopTest();

        phoneWithCameras(BACK);
        DefinedTestRun noTorch = new DefinedTestRun("CameraPurpleHueTest", true);
        pressStart(noTorch);
        noTorch.await(TestExecutionResult.FAIL);
        assertTrue(noTorch.test.getResultString().startsWith("The flash could not be turned on - "));
    }

    @org.junit.Test
    public void videoPassesWhenTheRecordingPlaysBackAndFailsWithoutACamera() throws IOException {
        phoneWithCameras(BACK);
        // A high quality profile for camera 0 gives the recording its settings.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                4, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        DefinedTestRun run = new DefinedTestRun("VideoRecordingTest", true);
        SurfaceView preview = pressStart(run);
        surfaceCreated(preview);
        // After the tap, the test is expected to add a VideoView as the layout's last child,
        // playing back a file named video.mp4.
        preview.performClick();
        RelativeLayout layout = run.activity.findViewById(R.id.cameraRelativeLayout);
        TestEnvironment.idleUntil(() -> layout.getChildAt(layout.getChildCount() - 1) instanceof VideoView, 8000);
        VideoView playback = (VideoView) layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(shadowOf(playback).getVideoPath().endsWith("/video.mp4"));
        // the player that VideoView ends with
        MediaPlayer player = new MediaPlayer();
        // The player can be prepared because phoneWithCameras gave every data source media info;
        // passing it to the completion listener ends playback as the VideoView would.
        player.setDataSource(shadowOf(playback).getVideoPath());
        player.prepare();
        shadowOf(playback).getOnCompletionListener().onCompletion(player);
        run.await(TestExecutionResult.PASS);
        stopTest();

        // With no cameras, the recording test fails after Start.
        phoneWithCameras();
        DefinedTestRun none = new DefinedTestRun("VideoRecordingTest", true);
        pressStart(none);
        none.await(TestExecutionResult.FAIL);
    }

    /** The camera app's answer to the test's capture request. */
    static void captured(DefinedTestRun run, int resultCode, Intent data) {
        ShadowActivity activity = shadowOf(run.activity);
        // Each call takes the next started-for-result intent and answers it with this result code
        // and data, so each Start click needs its own answer.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @org.junit.Test
    public void secondaryBackCameraAsksAgainForAPictureWithoutDepthAndFailsAfterTwoFailedCaptures() {
        DefinedTestRun run = new DefinedTestRun("SecondaryBackCameraTest", true);
        sleep(300);
        run.activity.findViewById(R.id.startButton).performClick();
        // Pictures from file paths carry no depth, so the first answer asks for another picture
        // and the second reports that it still has none.
        captured(run, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/1.jpg"))));
        TestEnvironment.idleUntil(() -> run.test.getResultString().startsWith("The picture holds no depth"), 5000);
        run.activity.findViewById(R.id.startButton).performClick();
        captured(run, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/2.jpg"))));
        TestEnvironment.idleUntil(() -> run.test.getResultString().startsWith("The picture still holds no depth"), 5000);

        run.activity.findViewById(R.id.startButton).performClick();
        // RESULT_FIRST_USER is a failed capture: one leaves the test INCOMPLETE, and the second
        // fails it.
        captured(run, Activity.RESULT_FIRST_USER, null);
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());
        run.activity.findViewById(R.id.startButton).performClick();
        captured(run, Activity.RESULT_FIRST_USER, null);
        run.await(TestExecutionResult.FAIL);
    }

    @org.junit.Test
    public void secondaryBackCameraManualPassesOnceTheGalleryIsEmptiedAndFailsAfterTwoFailedCaptures()
            throws IOException {
        // The picture exists before the run, so the gallery starts non-empty.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_1.jpg");
        assertTrue(picture.createNewFile());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                // The cursor lists the picture only while its file exists, so deleting the file
                // empties the gallery the test reads.
                if (picture.exists()) {
                    cursor.addRow(new Object[] {picture.getPath()});
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        DefinedTestRun run = new DefinedTestRun("SecondaryBackCameraManualTest", true);
        sleep(300);
        run.activity.findViewById(R.id.startButton).performClick();
        captured(run, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After a capture the test asks for the gallery to be emptied, and it passes once the
        // query returns no rows.
        TestEnvironment.idleUntil(() -> run.test.getResultString().equals("Press Gallery and delete the pictures."), 5000);
        assertTrue(picture.delete());
        run.await(TestExecutionResult.PASS);
        stopTest();

        DefinedTestRun failing = new DefinedTestRun("SecondaryBackCameraManualTest", true);
        sleep(300);
        // Two failed captures in a row fail the run, as in the automatic case.
        for (int capture = 0; capture < 2; capture++) {
            failing.activity.findViewById(R.id.startButton).performClick();
            captured(failing, Activity.RESULT_FIRST_USER, null);
        }
        failing.await(TestExecutionResult.FAIL);
    }
}

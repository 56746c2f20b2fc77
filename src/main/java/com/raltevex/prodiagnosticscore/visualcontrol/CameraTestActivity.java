/*
 * Runs a camera test screen that swaps the instruction card for a live camera preview, captures a
 * picture on tap or on continue, and then shows that picture with an optional audit overlay. The
 * start button is honoured only after onSetupComplete, and robot mode presses it automatically.
 * Camera callbacks arrive through CameraTestObserver and are pushed to the UI thread. While the
 * test is started and the preview is showing, the inherited name, description, image, result and
 * rotation updates are suppressed. displayErrorMessage and onBackPressed both restore the
 * instruction card.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.gui.views.CameraSurfaceView;
import com.raltevex.prodiagnosticscore.gui.views.Toast;
import com.raltevex.prodiagnosticscore.tests.CameraTest;
import com.raltevex.prodiagnosticscore.tests.VideoRecordingTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class CameraTestActivity extends StartButtonTestActivity
        implements CameraTest.CameraTestObserver {
    /**
     * Initialised in onCreate and told to start or stop its preview across start, pause and
     * resume.
     */
    protected CameraSurfaceView surfaceView;
    protected RelativeLayout cameraRelativeLayout;
    /**
     * Set only by onSetupComplete. Until it is true, onStartButtonPress returns without doing
     * anything.
     */
    protected boolean isSetupComplete;
    /**
     * True from the moment the preview starts until an error or a back press restores the card.
     * onResume uses it to decide whether to restart the preview.
     */
    protected boolean isPreviewDisplayed;
    protected Toast toast;
    /**
     * Cleared on pause and on back so that toasts from the test do not appear over a hidden
     * preview.
     */
    protected boolean shouldDisplayToast;
    private String toastMessage;
    protected CameraTest cameraTest;
    protected boolean isTestStarted;
    /**
     * Set by onActivityResult for one specific request and result code pair. onPause then closes
     * the camera.
     */
    protected boolean returningFromFail;
    private String errorMessage;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        isTestStarted = false;
        isPreviewDisplayed = false;
        // Requested before super.onCreate, so the flag is already on the window when the
        // superclass builds the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Relies on super.onCreate having set the content view; otherwise findViewById returns
        // null.
        surfaceView = (CameraSurfaceView)findViewById(R.id.surfaceView);

        cameraTest = (CameraTest)getTest();
        // Registers this activity for picture, toast, error and setup callbacks. onDestroy removes
        // the registration.
        cameraTest.setCameraTestObserver(this);
        isSetupComplete = false;

        returningFromFail = false;
        shouldDisplayToast = false;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters so the test no longer calls back into a destroyed activity.
        cameraTest.clearCameraTestObserver(this);
    }

    @Override
    protected void onStartButtonPress() {
        if (!isSetupComplete){
            /* developer signaled to start test before devices setup is complete.*/
            return;
        }

        super.onStartButtonPress();
        isTestStarted = true;
        returningFromFail = false;
        shouldDisplayToast = true;
        // Hiding the action bar here, and showing it again in displayErrorMessage and
        // onBackPressed, keeps the preview fullscreen only while it is active.
        getSupportActionBar().hide();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(BuildConfigUtils.isConsumer()) {
                    findViewById(R.id.testCardView).setVisibility(View.GONE);
                }
                else {
                    scrollView.setVisibility(View.GONE);
                }

                // Looked up here on first start. displayErrorMessage and onBackPressed use this
                // field and expect start to have run first.
                cameraRelativeLayout = (RelativeLayout)findViewById(R.id.cameraRelativeLayout);
                cameraRelativeLayout.setVisibility(View.VISIBLE);

                surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling clicks before the request stops a second tap from requesting
                        // another picture while the first is in progress.
                        view.setClickable(false);
                        cameraTest.requestPicture();
                    }
                });
                // Init must precede startPreview. onResume repeats the same pair when the preview
                // was showing.
                surfaceView.init(cameraTest, getWindowManager().getDefaultDisplay());
                surfaceView.startPreview();
                isPreviewDisplayed = true;
            }
        });
    }

    @Override
    public void notifyPictureReady() {
        // Reads the picture from the app's private files directory under this fixed name.
        final File imageFile = getFileStreamPath("cameratest.jpg");
        if (BuildConfigUtils.isInRobotMode()) {
            // if this is a robot run, we need to communicate the file to the client
            ProDiagnosticsCore.getInstance().getRobotCommunication().setTestData(imageFile);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SubsamplingScaleImageView view = (SubsamplingScaleImageView)findViewById(R.id.imageView);
                // Rotates the displayed image by the camera's natural angle so it appears as the
                // camera saw it.
                view.setOrientation(cameraTest.getCameraNaturalAngle());

                // BlackPhoto paints the camera area black and hides the progress bar. It never
                // calls setImage, so the captured file is not loaded into the view.
                if (cameraTest.isOperatorAuditTest() && cameraTest.getAuditMode()
                        .equals("BlackPhoto")) {
                    cameraRelativeLayout.setBackgroundColor(
                            ContextCompat.getColor(CameraTestActivity.this, R.color.black));
                    ((ProgressBar) findViewById(R.id.imageViewProgressBar)).setVisibility(View.INVISIBLE);
                } else if (cameraTest.isOperatorAuditTest() && cameraTest.getAuditMode()
                        .equals("ImageNoise")) {
                    // Zoom is switched off here only, so the tiled overlay, which is sized to the
                    // view, stays aligned with an unzoomed image.
                    view.setZoomEnabled(false);
                    view.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                        // Runs after the image has loaded and the view has its final size. This
                        // lets the overlay copy that width and height and sit centred over the
                        // image.
                        @Override public void onImageLoaded() {
                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.noise);
                            BitmapDrawable bd = new BitmapDrawable(bm);
                            // Repeating on both axes tiles the noise bitmap across the whole
                            // overlay instead of stretching it.
                            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                            LinearLayout overlay = (LinearLayout)findViewById(R.id.overlay);
                            overlay.setBackgroundDrawable(bd);
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams)overlay.getLayoutParams();
                            layoutParams.height = view.getHeight();
                            layoutParams.width = view.getWidth();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            overlay.setLayoutParams(layoutParams);
                        }
                    });
                    view.setImage(ImageSource.uri(Uri.fromFile(imageFile)));
                } else if (cameraTest.isOperatorAuditTest() && cameraTest.getAuditMode().equals(
                        "PurpleHueShift")) {
                    view.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                        @Override public void onImageLoaded() {
                            LinearLayout overlay = (LinearLayout)findViewById(R.id.overlay);
                            // set background color to magenta with an alpha of 0x55
                            overlay.setBackgroundColor(0x55FF00FF);
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams)overlay.getLayoutParams();
                            layoutParams.height = view.getHeight();
                            layoutParams.width = view.getWidth();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            overlay.setLayoutParams(layoutParams);
                        }
                    });
                    view.setImage(ImageSource.uri(Uri.fromFile(imageFile)));
                } else if (cameraTest.isOperatorAuditTest() && cameraTest.getAuditMode().equals(
                        "Foggy")) {
                    // Same overlay sizing as the other audit modes, but with a flat translucent
                    // colour instead of a tile.
                    view.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                        @Override public void onImageLoaded() {
                            LinearLayout overlay = (LinearLayout)findViewById(R.id.overlay);
                            overlay.setBackgroundColor(0x77FFFFFF);
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams)overlay.getLayoutParams();
                            layoutParams.height = view.getHeight();
                            layoutParams.width = view.getWidth();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            overlay.setLayoutParams(layoutParams);
                        }
                    });

                    view.setImage(ImageSource.uri(Uri.fromFile(imageFile)));
                } else {
                    // Plain case with no audit overlay: the picture is shown as captured.
                    view.setImage(ImageSource.uri(Uri.fromFile(imageFile)));
                }
                // Swaps the preview surface for the still image in the same area.
                surfaceView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateName(final Test test) {
        // Equivalent to !isTestStarted || !isPreviewDisplayed. Updates pass before start, or after
        // the preview is closed. They are dropped only while the preview is on screen, so the
        // hidden card is not redrawn behind it.
        if (!isTestStarted || (isTestStarted && !isPreviewDisplayed)) {
            super.updateName(test);
        }
    }

    @Override
    public void updateDescription(final Test test) {
        if (!isTestStarted || (isTestStarted && !isPreviewDisplayed)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(test.getDescription() != null){
                        // The description is a format string filled with the test delay divided by
                        // 1,000,000,000 using integer division. For example, a delay of
                        // 3,500,000,000 gives 3.
                        descriptionTextView.setText(Html.fromHtml(String.format(test.getDescription(),
                                ((CameraTest)test).getDelay() / 1000000000)));
                    }
                }
            });
        }
    }

    @Override
    public void updateDetailsImage(Test test) {
        if (!isTestStarted || (isTestStarted && !isPreviewDisplayed)) {
            super.updateDetailsImage(test);
        }
    }

    @Override
    public void updateExtraInstruction(Test test) {
        if (!isTestStarted || (isTestStarted && !isPreviewDisplayed)) {
            super.updateExtraInstruction(test);
        }
    }

    @Override
    public void updateResults(Test test) {
        if (!isTestStarted || (isTestStarted && !isPreviewDisplayed)) {
            super.updateResults(test);
        }
    }

    @Override
    public void onScreenRotate() {
        if (!isTestStarted || (isTestStarted && !isPreviewDisplayed)) {
            super.onScreenRotate();
        }
    }

    @Override
    public void showToast(String message) {
        // The message is kept in a field and read when the runnable runs. If two calls arrive
        // before the UI thread runs, the later message is shown.
        toastMessage = message;
        if (shouldDisplayToast){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new toast is built each time. cancelToast cancels only the most recent one
                    // held in this field.
                    toast = new Toast(CameraTestActivity.this);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setText(toastMessage);
                    toast.setDuration(0);
                    toast.show();
                }
            });
        }
    }

    @Override
    public void cancelToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null){
                    toast.cancel();
                }
            }
        });
    }

    @Override
    public void displayErrorMessage(String message) {
        errorMessage = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the card view in the same way as onBackPressed. It also clears
                // isPreviewDisplayed so the suppressed updates pass again before the error is
                // written as the test result.
                getSupportActionBar().show();
                cameraRelativeLayout.setVisibility(View.GONE);
                if(BuildConfigUtils.isConsumer()) {
                    findViewById(R.id.testCardView).setVisibility(View.VISIBLE);
                }
                else {
                    scrollView.setVisibility(View.VISIBLE);
                }
                isPreviewDisplayed = false;
                cameraTest.setResults(errorMessage);
            }
        });
    }

    @Override
    public void onSetupComplete() {
        super.onSetupComplete();
        // Set before posting the auto-start, so the guard in onStartButtonPress passes when robot
        // mode presses start.
        isSetupComplete = true;
        if (BuildConfigUtils.isInRobotMode()) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    onStartButtonPress();
                }
            });
        }
    }

    @Override
    public void handleContinue(){
        super.handleContinue();
        // A continue action takes the picture in the same way a tap on the preview does.
        cameraTest.requestPicture();
    }

    @Override
    public void onPause(){
        super.onPause();

        if (surfaceView != null){
            surfaceView.stopPreview();
            shouldDisplayToast = false;
        }

        // Video recording tests and an already closed camera are left alone. Otherwise the camera
        // is closed only when returningFromFail was set by onActivityResult.
        if (getTest() instanceof VideoRecordingTest || !cameraTest.getIsCameraOpen()){
            //Do nothing.
        }
        else{
            if (returningFromFail){
                cameraTest.closeCamera();
                // Marks the camera as closed so a later pause skips the close.
                cameraTest.setIsCameraOpen(false);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if (!(getTest() instanceof VideoRecordingTest)){
            //if we are not VideoRecordingTest and we have a surfaceView, restart the preview
            if (surfaceView != null){
                // Restarts the preview only if it was on screen before the pause. A screen still
                // showing the card or the captured image stays as it is.
                if (isPreviewDisplayed) {
                    surfaceView.init(cameraTest, getWindowManager().getDefaultDisplay());
                    surfaceView.startPreview();
                    shouldDisplayToast = true;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact pair of request and result codes sets returningFromFail. Any other
        // result is passed straight to the superclass.
        if (requestCode == 43523 &&
                resultCode == 2) {
            returningFromFail = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the preview is on screen, back closes the preview and returns to the card instead
        // of leaving the activity.
        if (isPreviewDisplayed){
            getSupportActionBar().show();
            cameraRelativeLayout.setVisibility(View.GONE);
            if(BuildConfigUtils.isConsumer()) {
                findViewById(R.id.testCardView).setVisibility(View.VISIBLE);
            }
            else {
                scrollView.setVisibility(View.VISIBLE);
            }
            isPreviewDisplayed = false;
            // The start button is enabled again only if the test has no final result yet, so a
            // finished test cannot be restarted from here.
            if (cameraTest.getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE){
                updateStartButtonState(true);
            }
            cancelToast();
            shouldDisplayToast = false;
        }
        else{
            super.onBackPressed();
        }
    }
}

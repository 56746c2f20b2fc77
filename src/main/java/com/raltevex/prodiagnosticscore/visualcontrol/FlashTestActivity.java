/*
 * Runs the camera flash test over a live camera surface. onCreate links the activity to the test
 * as its observer. Each onResume replaces the camera view and an opaque background in the frame
 * layout. Each onPause stops the preview through stopPreview, which hides the view and notifies
 * the test, and continuing the test turns the flash on.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.gui.views.CameraSurfaceView;
import com.raltevex.prodiagnosticscore.tests.FlashTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

public class FlashTestActivity extends BasicTestActivity implements FlashTest.FlashTestObserver
{
    private FlashTest flashTest;
    private CameraSurfaceView cameraView;
    private TextView backGround;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with clearFlashTestObserver in onDestroy, which runs before super.onDestroy.
        flashTest = (FlashTest) getTest();
        flashTest.setFlashTestObserver(this);
    }

    @Override
    public void onDestroy()
    {
        flashTest.clearFlashTestObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The camera view and background are rebuilt on every resume, replacing the previous pair.
        // stopPreview only hides the current camera view.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.testRelativeLayout);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        if (cameraView != null)
        {
            // Both old views are removed first, so repeated resumes do not stack surfaces in the
            // frame.
            frameLayout.removeView(cameraView);
            frameLayout.removeView(backGround);
        }
        cameraView = new CameraSurfaceView(this, flashTest);
        cameraView.init(flashTest, getWindowManager().getDefaultDisplay());
        cameraView.setVisibility(View.VISIBLE);
        // Keeping the surface below the window lets the background, added next as the later child,
        // cover the preview.
        cameraView.setZOrderOnTop(false);
        frameLayout.addView(cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backGround = new TextView(this);
        // ProDiagnostics builds and any unmatched build get white; BBRE builds get the dark
        // material color.
        if(BuildConfigUtils.isProDiagnostics()){
        	backGround.setBackgroundColor(Color.WHITE);
        } else if (BuildConfigUtils.isBBRE()){
        	backGround.setBackgroundColor(ContextCompat.getColor(this, R.color.background_material_dark));
        } else {
        	backGround.setBackgroundColor(Color.WHITE);
        }
        
        frameLayout.addView(backGround, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Every pause stops the preview and hides the camera view, and the next onResume builds a
        // new one.
        stopPreview();
    }

    @Override
    public void handleContinue()
    {
        super.handleContinue();
        // The flash is turned on only after the base continue handling.
        flashTest.turnOnFlash();
    }

    @Override
    public void stopPreview()
    {
        // Posted to the UI thread because it changes cameraView. When the test holds no camera,
        // only the view is hidden.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Camera camera = flashTest.getCamera();
                if (camera != null)
                {
                    camera.stopPreview();
                }

                cameraView.setVisibility(View.GONE);
                // The test is told only after the preview is stopped and the view is hidden.
                flashTest.notifyPreviewStopped();
            }
        });
    }
}

/*
 * Runs the purple-hue camera test. Pressing start marks the preview as displayed, hides the action
 * bar, replaces the scroll view with the camera layout, and initialises the surface view with the
 * test and the default display. onCreate must have cast the test before start is pressed.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.gui.views.CameraSurfaceView;
import com.raltevex.prodiagnosticscore.tests.CameraPurpleHueTest;

public class CameraPurpleHueTestActivity extends StartButtonTestActivity {

	private CameraPurpleHueTest cameraPurpleHueTest;
	private CameraSurfaceView cameraSurfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraPurpleHueTest = (CameraPurpleHueTest)getTest();
	}

	@Override
	protected void onStartButtonPress() {
		super.onStartButtonPress();
		cameraPurpleHueTest.setPreviewDisplayed(true);
		getSupportActionBar().hide();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				scrollView.setVisibility(View.GONE);
				RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.cameraRelativeLayout);
				relativeLayout.setVisibility(View.VISIBLE);
				cameraSurfaceView = (CameraSurfaceView)findViewById(R.id.surfaceView);
				cameraSurfaceView.init(cameraPurpleHueTest, getWindowManager().getDefaultDisplay());
			}
		});

	}

}

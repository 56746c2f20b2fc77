/*
 * Runs manual camera tests. The start button launches the system video-capture activity, and the
 * result is passed back to the test, which must implement CameraResultInterface. updateDescription
 * formats the countdown into the description of the secondary-microphone recording test.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.tests.SecondaryMicrophoneRecordManualTest;

public class CameraManualTestActivity extends StartButtonTestActivity {
	
	public interface CameraResultInterface {
		public void onCameraResult(int requestCode, int resultCode, Intent data);
		public int getDuration();
	}
	
	protected CameraResultInterface test;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		test = (CameraResultInterface)getTest();
	}
	
	public void updateDescription(final Test updatedTest) {
		if (updatedTest instanceof SecondaryMicrophoneRecordManualTest) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (updatedTest.getDescription() != null) {
						descriptionTextView.setText(Html.fromHtml(String.format(updatedTest.getDescription(), ((SecondaryMicrophoneRecordManualTest)updatedTest).getRecordingCountdown())));
					}
				}
			});
		}
	}

	@Override
	protected void onStartButtonPress() {
		updateStartButtonState(false);
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT , test.getDuration());
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY , 1);
		// Quality 1 asks the camera app for high quality, and the clip length is limited to the
		// test's duration. The start button stays disabled until the test reacts to the result.
		startActivityForResult(intent, 200);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 200, used above, goes to the test; every other result goes to the
		// superclass.
		if (requestCode == 200) {
			test.onCameraResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Shows the progress of a motion sensor test and, for a gyroscope test, checks the per-axis
 * averages the test reports for movement it should not see, raising a one-time blocking dialog.
 * setLayout registers this activity as the test's average observer, and finish removes it. Each
 * updateAverageValues call first runs the direction checks, then refreshes the progress bar on the
 * UI thread. confirmGoHome shares the test's big-value-on-wrong-axis flag, so only one dialog is
 * requested until that flag is cleared elsewhere. Pressing OK or Back calls setReadyToContinue on
 * the test.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.tests.GyroscopeTest;
import com.raltevex.prodiagnosticscore.tests.MotionSensorBaseTest;

import java.util.Map;

public class MotionSensorTestActivity extends TestActivity implements MotionSensorBaseTest.AverageObserver
{
	private Dialog wrongDirectionDialog;
	private MotionSensorBaseTest test;
	private Map<MotionSensorBaseTest.Axis, Float> averageValues;
	private MotionSensorBaseTest.Axis currentAxis;
	
	@Override
	public void setLayout()
	{
		// Starts with no axis; the first average update fills it in from the gyroscope test.
		currentAxis = null;

		// getTest must return a MotionSensorBaseTest, or this cast throws ClassCastException.
		test = (MotionSensorBaseTest) getTest();
		test.addAverageObserver(this);
	}

	@Override
	public void updateDetailsImage(Test t)
	{
		// Posted to the UI thread so that the image view is only touched there.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				panelImageView.setImageDrawable(test.getDetailsImage());
			}
		});
	}

	@Override
	public void finish()
	{
		super.finish();
		// Unregisters so the finished activity gets no more average callbacks.
		test.removeAverageObserver(this);
	}

	@Override
	public void updateAverageValues(Map<MotionSensorBaseTest.Axis, Float> averages)
	{	

		// Other motion sensor tests skip every check below but still get the progress refresh.
		if ( test instanceof GyroscopeTest )
		{
			final GyroscopeTest gyroscopeTest = (GyroscopeTest) test;

			currentAxis = gyroscopeTest.getCurrentAxis();
			averageValues = averages;
			
			// While the test wants the phone held steady, no direction checks run.
			if (!gyroscopeTest.getKeepPhoneSteady())
			{
				for (MotionSensorBaseTest.Axis indexedAxis : averageValues.keySet())
				{
					if (indexedAxis == currentAxis)
					{
						if (gyroscopeTest.getClockwiseRotation())
						{
							// Example: with clockwise rotation expected, an average of 3.0 on the
							// current axis with the threshold cleared triggers the dialog, and so
							// does a summed angle of 80 even before the threshold is cleared.
							if( (averageValues.get(indexedAxis) > 2.4f && gyroscopeTest.getThresholdCleared()) || (gyroscopeTest.getSumRotationAngle() > 75f) )
							{
								confirmGoHome();
								// The break stops the loop, so at most one dialog request is made
								// per update.
								break;
							}
						}
						else
						{			
							if( (averageValues.get(indexedAxis) < -2.4f && gyroscopeTest.getThresholdCleared()) || (gyroscopeTest.getSumRotationAngle() < -75f) )
							{
								confirmGoHome();
								break;
							}
						}
					}
					else
					{
						// On any axis other than the current one, a magnitude above 2.4 in either
						// sign counts once the threshold is cleared, e.g. -3.1.
						if( (Math.abs(averageValues.get(indexedAxis)) > 2.4f) && gyroscopeTest.getThresholdCleared() )
						{
							confirmGoHome();
							break;
						}
					}
				}
			}
		}
		refreshDetailsImage();

	}
	
	private void refreshDetailsImage()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
				// The percentage is truncated to an int, so 42.9 shows as 42.
				progressBar.setProgress((int)test.getPercentageCompleted());
			}
		});
	}
	
	private void confirmGoHome()
	{
		final GyroscopeTest gyroscopeTest = (GyroscopeTest) test;

		// The flag is set before the dialog is posted, so updates that arrive before it appears do
		// not stack more dialogs.
		if (!gyroscopeTest.getBigValueOnWrongAxis())
		{
			gyroscopeTest.setBigValueOnWrongAxis(true);

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(MotionSensorTestActivity.this);
					// Not cancelable, so a touch outside cannot dismiss it; the test resumes only
					// through OK or the Back handler below.
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.gyroscope_test_wrong_direction_title));
					builder.setMessage(getString(R.string.gyroscope_test_wrong_direction_message));
					builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							gyroscopeTest.setReadyToContinue();
						}
					});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							if (keyCode == KeyEvent.KEYCODE_BACK)
							{
								// Back dismisses the dialog itself and resumes the test, and
								// returning true consumes the key.
								wrongDirectionDialog.dismiss();
								gyroscopeTest.setReadyToContinue();
								return true;
							}

							return false;
						}
					});
					wrongDirectionDialog = builder.create();
					wrongDirectionDialog.show();
				}
			});
		}
	}
}

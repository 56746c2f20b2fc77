/*
 * Shows a ProgressBarTest's progress on a progress bar. The activity registers as the test's
 * listener in onCreate and removes itself in onDestroy. Each updateProgress call is posted to the
 * UI thread, where it shows the bar and sets the value.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.tests.ProgressBarTest;

public class ProgressBarTestActivity extends BasicTestActivity implements ProgressBarTest.ProgressBarTestListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		((ProgressBarTest) getTest()).setProgressBarListener(this);
	
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// getTest may be null by now, so the listener is only cleared when a test is still there.
		if(getTest() != null)
		{
			((ProgressBarTest) getTest() ).clearProgressBarListener(this);
		}
	}
	
	@Override
	public void updateProgress(final int progressPercentage)
	{
		// Posted to the UI thread because the progress bar must only be touched there.
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progressPercentage);			
			}
		});
	}
}

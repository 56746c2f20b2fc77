/*
 * Registers this activity as a RecordTest's record interface and posts its record and play calls
 * to the UI thread before forwarding them back to the test. The description is filled in with the
 * test's recording countdown.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.text.Html;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.tests.RecordTest;

public class RecordTestActivity extends StartButtonTestActivity implements RecordTest.RecordInterface 
{	
	@Override
	public void setLayout() 
	{
		super.setLayout();
		
		// The guard skips registration for other test types.
		if (getTest() instanceof RecordTest)
			((RecordTest) getTest()).setRecordInterface(this);
	}
	
	@Override
	public void updateDescription(final Test test) 
	{
		// Other test types get no description update here.
		if( test instanceof RecordTest )
		{
			runOnUiThread(new Runnable() 
			{	
				@SuppressWarnings("deprecation")
				@Override
				public void run() 
				{
					//Draw its description.
					if (test.getDescription() != null)
					{
						// The description is a format string; for example, "Recording in %s
						// seconds" with a countdown of 3 becomes "Recording in 3 seconds" and is
						// then parsed as HTML.
						descriptionTextView.setText(Html.fromHtml(String.format(test.getDescription(), ((RecordTest)test).getRecordingCountdownArgument())));
					}
				}
			});
		}
	}
	
	@Override
	public void record() 
	{
		RecordTestActivity.this.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				((RecordTest) getTest()).record();
			}
		});
	}
	
	@Override
	public void play() 
	{
		RecordTestActivity.this.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				((RecordTest) getTest()).play();
			}
		});
	}
}

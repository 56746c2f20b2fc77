/*
 * Registers this activity as the record interface of a RecordLoopBackTest after the parent layout
 * is set up. When the test calls record or play on this interface, the call is posted to the UI
 * thread and then forwarded back into the test's own record or play method.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import com.raltevex.prodiagnosticscore.tests.RecordLoopBackTest;

public class RecordLoopBackTestActivity extends StartButtonTestActivity implements RecordLoopBackTest.RecordInterface 
{	
	@Override
	public void setLayout() 
	{
		super.setLayout();
		
		// The guard leaves other test types unregistered instead of failing the cast.
		if (getTest() instanceof RecordLoopBackTest)
			((RecordLoopBackTest) getTest()).setRecordInterface(this);
	}
	
	@Override
	public void record() 
	{
		// Moves the test's call onto the UI thread before it runs.
		RecordLoopBackTestActivity.this.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				((RecordLoopBackTest) getTest()).record();
			}
		});
	}
	
	@Override
	public void play() 
	{
		RecordLoopBackTestActivity.this.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				((RecordLoopBackTest) getTest()).play();
			}
		});
	}
}

/*
 * Abstract base for tests shown by CenterTextTestActivity: a subclass calls setText and
 * setTextSize, and both forward to the one registered CenterTextTestListener. While no listener is
 * registered, those calls are dropped silently.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.CenterTextTestActivity;

public abstract class CenterTextTest extends Test {

	private CenterTextTestListener listener;
	
	@Override
	public void init() {
		super.init();
	}

	public void setCenterTextListener(CenterTextTestListener listener)
	{
		this.listener = listener;
	}
	
	public void clearCenterListener(CenterTextTestListener listener)
	{
		// Clears the field only when the caller's listener is still the registered one, so a stale
		// listener detaching late cannot remove a newer one.
		if(this.listener == listener){this.listener  = null;}
	}
	
	@Override
	public Class<? extends TestActivity> getActivityClass() 
	{
		return CenterTextTestActivity.class;
	}
	
	protected void setText(String text)
	{
		if(null != this.listener)
		{
			this.listener.setText(text);
		}
	}
	
	protected void setTextSize(float size)
	{
		if(null != this.listener)
		{
			this.listener.setTextSize(size);
		}
	}
	//================================== INNER CLASSES ================================

	public interface CenterTextTestListener
	{
		public void setText(String text);
		public void setTextSize(float size);
	}
}

/*
 * Keeps the enabled state of a start button and forwards state, visibility, click and label
 * changes to at most one observer. With no observer, only the enabled state is stored and the
 * other calls do nothing.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.framework.Test;

abstract public class StartButtonTest extends Test {

	public interface StartButtonTestObserver {
		void updateStartButtonState(boolean enabled);
		void updateStartButtonVisibility(int visibility);
		void clickStartButton();
		void updateStartButtonString(String value);
	}
	
	private boolean startButtonState;
	private StartButtonTestObserver observer;
	
	@Override
	public void init(){
		super.init();
		// Enabled by default; SoundTest turns it off after calling super.init.
		startButtonState = true;
	}
	
	public void setStartButtonTestObserver(StartButtonTestObserver observer) {
		this.observer = observer;
	}
	
	/**
	 * Clears the observer only if the given one is the current one, so a late detach from an old
	 * observer leaves a newer one registered.
	 */
	public void clearStartButtonTestObserver(StartButtonTestObserver observer) {
		if (this.observer == observer) {
			this.observer = null;
		}
	}
	
	public void setStartButtonState(boolean state) {
		
		this.startButtonState = state;
		
		if (observer != null) observer.updateStartButtonState(state);
	}
	
	public boolean getStartButtonState() {
		
		return startButtonState;
	}
	
	public void setStartButtonVisibility(int visibility) {
		
		if (observer != null) {
			observer.updateStartButtonVisibility(visibility);
		}
	}
	
	public void clickStartButton() {
		
		if (observer != null) {
			observer.clickStartButton();
		}
	}
	
	public void setStartButtonString(String value) {
		
		if (observer != null) {
			observer.updateStartButtonString(value);
		}
	}
}

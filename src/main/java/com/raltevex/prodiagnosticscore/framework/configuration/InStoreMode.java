/*
 * Mode for the InStore application mode: the screen may sleep, getBacklightLevel returns -1, and
 * fail-fast and auto-start both default to off.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

public class InStoreMode extends Mode {

	/**
	 *
	 * @param applicationMode application mode expressed as {@code ApplicationModes}
     */
	public InStoreMode(ApplicationModes applicationMode) {
		super(applicationMode);
	}

	@Override
	public boolean shouldKeepAwake() {
		return false;
	}

	@Override
	public int getBacklightLevel() {
		return -1;
	}

	@Override
	public boolean shouldDefaultToFailFast() {
		return false;
	}

	@Override
	public boolean shouldDefaultToAutoStart() {
		return false;
	}

}

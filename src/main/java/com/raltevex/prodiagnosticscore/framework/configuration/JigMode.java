/*
 * Mode for the Jig application mode: it keeps the screen awake at backlight level 100, defaults to
 * fail-fast and leaves auto-start off.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

public class JigMode extends Mode {

	/**
	 *
	 * @param applicationMode application mode expressed as {@code ApplicationModes}
     */
	public JigMode(ApplicationModes applicationMode) {
		super(applicationMode);
	}

	@Override
	public boolean shouldKeepAwake() {
		return true;
	}

	@Override
	public int getBacklightLevel() {
		return 100;
	}

	@Override
	public boolean shouldDefaultToFailFast() {
		return true;
	}

	@Override
	public boolean shouldDefaultToAutoStart() {
		return false;
	}

}

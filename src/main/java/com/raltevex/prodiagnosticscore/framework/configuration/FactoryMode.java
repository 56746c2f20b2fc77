/*
 * Mode variant that passes the given application mode to Mode, returns true for auto-start,
 * keep-awake and fail-fast defaults, and reports a backlight level of 100.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

public class FactoryMode extends Mode {

    public FactoryMode(Mode.ApplicationModes applicationMode) {
        super(applicationMode);
    }

    @Override
    public boolean shouldDefaultToAutoStart() {
        return true;
    }

    @Override
    public boolean shouldKeepAwake() {
        return true;
    }

    @Override
    public boolean shouldDefaultToFailFast() {
        return true;
    }

    @Override
    public int getBacklightLevel() {
        return 100;
    }
}

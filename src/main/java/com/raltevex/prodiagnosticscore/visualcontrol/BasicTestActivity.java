package com.raltevex.prodiagnosticscore.visualcontrol;

import com.raltevex.prodiagnosticscore.framework.TestActivity;

/**
 * Keeps TestActivity's behaviour but overrides setLayout with a no-op, so this class sets no
 * layout file.
 */
public class BasicTestActivity extends TestActivity {
    // Does not set a layout file
    @Override
    public void setLayout() {

    }
}

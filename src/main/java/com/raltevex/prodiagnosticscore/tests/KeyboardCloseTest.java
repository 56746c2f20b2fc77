package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;

/**
 * Passes once the hardware keyboard is closed (slid in), as the configuration reports it.
 */
public class KeyboardCloseTest extends KeyboardOpenTest
{
    @Override
    public void init()
    {
        super.init();
        this.setName(R.string.keyboard_close_test_label);
        this.setDescription(R.string.keyboard_close_test_description);
    }

    @Override
    protected boolean isKeyboardOpenExpected()
    {
        return false;
    }
}

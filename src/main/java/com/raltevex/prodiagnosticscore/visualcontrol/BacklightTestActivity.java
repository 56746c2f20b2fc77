/*
 * Applies brightness levels from a BacklightTest to this activity's window and reports the
 * window's brightness back. The activity is the test's listener from onCreate until onDestroy.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.tests.BacklightTest;

public class BacklightTestActivity extends BasicTestActivity implements BacklightTest.BacklightTestListener {
    private BacklightTest backlightTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backlightTest = (BacklightTest) getTest();
        backlightTest.setBacklightTestListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backlightTest.clearBacklightTestListener(this);
    }

    @Override
    public void updateBacklightLevel(final int level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams screenSettings = getWindow().getAttributes();
                // The level is a percentage: 50 becomes 0.5f, and the float cast keeps the
                // division from truncating to 0.
                screenSettings.screenBrightness = ((float) level / 100);
                getWindow().setAttributes(screenSettings);
            }
        });
    }

    @Override
    public int getCurrentLevel() {
        // Inverse of the mapping above, truncated, so 0.505 reads back as 50. If the window still
        // has Android's default of -1 (no override), this returns -100.
        return (int) (getWindow().getAttributes().screenBrightness * 100);
    }
}

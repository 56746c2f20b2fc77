/*
 * Shows the USB plug and unplug instructions with the test's current count filled in.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.text.Html;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.tests.UsbPlugUnplugTest;

public class UsbPlugUnplugTestActivity extends BasicTestActivity {

    @Override
    public void updateDescription(final Test test) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (test.getDescription() != null) {
                    // The description is a format string rendered as HTML. For example, "Plug %d
                    // times" with a count of 3 shows "Plug 3 times". With a null description, the
                    // text is left unchanged.
                    descriptionTextView.setText(Html.fromHtml(String.format(test.getDescription(), ((UsbPlugUnplugTest) test).getCount())));
                }
            }
        });
    }
}

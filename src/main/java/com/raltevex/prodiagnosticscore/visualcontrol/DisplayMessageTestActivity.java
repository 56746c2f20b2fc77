/*
 * Runs a message test whose start button launches an intent action taken from the test definition,
 * and lets the test copy text to the system clipboard. setLayout caches the test and disables the
 * button when no action is defined, and onCreate then registers the activity as clipboard handler.
 * A launch attempt records an empty result or an error message, then disables the button.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.tests.DisplayMessageTest;

public class DisplayMessageTestActivity extends StartButtonTestActivity implements DisplayMessageTest.ClipboardHandler
{
    protected DisplayMessageTest displayMessageTest;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle bundle)
    {
        // displayMessageTest is only assigned in setLayout, so this line relies on super.onCreate
        // having led there first.
        super.onCreate(bundle);
        displayMessageTest.setClipboardHandler(this);
    }

    @Override
    public void setLayout()
    {
        super.setLayout();

        displayMessageTest = (DisplayMessageTest) getTest();

        // With no button action in the test definition, the start button is never usable.
        if (displayMessageTest.getButtonAction() == null)
        {
            disableButton();
        }
    }

    @Override
    protected void onStartButtonPress()
    {
        try
        {
            // The action string becomes the Intent action; an action no activity handles throws
            // ActivityNotFoundException and lands in the catch block.
            Intent intent = new Intent(displayMessageTest.getButtonAction());
            startActivity(intent);
            displayMessageTest.setResults("");
        }
        catch (Exception e)
        {
            logger.log(Logger.Level.ERROR, "Invalid buttonAction argument in test definition");
            logger.log(Logger.Level.ERROR, e.getMessage());
            displayMessageTest.setResults(getString(R.string.display_message_test_error));
        }
        // The button is disabled after success and failure alike, so the action is launched at
        // most once.
        disableButton();
    }
    
    @Override
    @SuppressLint("NewApi")
    public void copy(final String text)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text doubles as the clip label.
                ClipData clip = ClipData.newPlainText(text, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }
}

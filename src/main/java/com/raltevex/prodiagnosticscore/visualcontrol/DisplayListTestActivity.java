/*
 * Shows text pushed by a center-text test in a large, centered panel view, sized by the length of
 * the string. The activity registers itself as the test's listener after the base creation and
 * unregisters on destroy. setText and setTextSize may arrive from any thread, so they are posted
 * to the UI thread. The start button is forwarded to the test, and a pass first saves test info
 * for the two test kinds that support it.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.tests.CarrierSelectionTest;
import com.raltevex.prodiagnosticscore.tests.CenterTextTest;
import com.raltevex.prodiagnosticscore.tests.DisplayListTest;

public class DisplayListTestActivity extends StartButtonTestActivity implements CenterTextTest.CenterTextTestListener
{
    private TextView textView;

    @Override
    public void onCreate(Bundle bundle)
    {
        // The cast requires the test to be a CenterTextTest. The text view is shown and centered
        // once here, and each later setText only changes its size and content.
        super.onCreate(bundle);
        ((CenterTextTest) getTest()).setCenterTextListener(this);
        textView = (TextView) findViewById(R.id.panelTextView);
        textView.setVisibility(View.VISIBLE);
        textView.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (getTest() != null)
        {
            ((CenterTextTest) getTest()).clearCenterListener(this);
        }
    }

    @Override
    public void onPass(View view)
    {
        if (getTest() != null)
        {
        	// Test info is saved before super.onPass, so it is stored ahead of the base pass
        	// handling; other test types save nothing here.
        	if (getTest() instanceof CarrierSelectionTest) {
	            ((CarrierSelectionTest) getTest()).saveTestInfo();
        	} 
        	else if (getTest() instanceof DisplayListTest) {
        		((DisplayListTest) getTest()).saveTestInfo();
        	}
        }
        super.onPass(view);
    }

    /**
     * The test must also implement StartButtonInterface, or this cast throws.
     */
    @Override
    protected void onStartButtonPress()
    {
        ((StartButtonInterface) getTest()).onStart();
    }

    @Override
    public void setText(final String text)
    {
        // The listener may call from any thread, so the view is changed on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Size shrinks as the text grows: "PASS" (4 chars) gets 64 dip, a 20-char string
                // gets 56 dip and a 30-char string gets 42 dip.
                if (text.length() > 24)
                {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
                }
                else if (text.length() > 8)
                {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 56);
                }
                else
                {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 64);
                }
                textView.setText(text);
            }
        });
    }

    @Override
    public void setTextSize(final float size)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The single-argument setTextSize uses scaled pixels, not the dip unit that
                // setText uses.
                textView.setTextSize(size);
            }
        });
    }
}

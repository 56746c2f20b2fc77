package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.tests.CenterTextTest;

/**
 * Shows text pushed by a CenterTextTest, at the size it sets, in panelTextView in place of the
 * panel image. The listener is set in onCreate and cleared in onDestroy.
 */
public class CenterTextTestActivity extends BasicTestActivity
        implements CenterTextTest.CenterTextTestListener {

    private TextView panelTextView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((CenterTextTest)getTest()).setCenterTextListener(this);
        panelImageView.setVisibility(View.GONE);
        // get the text view.
        this.panelTextView = (TextView)this.findViewById(R.id.panelTextView);
        this.panelTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing is skipped when no test is bound.
        if (getTest() != null)
        {
            ((CenterTextTest)getTest()).clearCenterListener(this);
        }
    }

    @Override
    public void setText(final String text) {
        // since this is happening in the test thread, have the UI thread actually do it
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CenterTextTestActivity.this.panelTextView.setText(text);
            }
        });
    }

    @Override
    public void setTextSize(final float textSize) {
        // since this is happening in the test thread, have the UI thread actually do it
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CenterTextTestActivity.this.panelTextView.setTextSize(textSize);
            }
        });
    }


}

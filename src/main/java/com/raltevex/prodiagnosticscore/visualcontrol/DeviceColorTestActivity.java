package com.raltevex.prodiagnosticscore.visualcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.tests.DeviceColorTest;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

/**
 * Shows the colour supplied by a DeviceColorTest as a full-width swatch with its text. On pass,
 * the current colour name is stored in preferences.
 */
public class DeviceColorTestActivity extends StartButtonTestActivity
        implements DeviceColorTest.DeviceColorTestListener {

    private TextView colorTextView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((DeviceColorTest)getTest()).setDeviceColorListener(this);
        // get the panelTextView
        this.colorTextView = (TextView)this.findViewById(R.id.panelTextView);
        this.colorTextView.setVisibility(View.VISIBLE);
        // make the panelTextView stretch to the whole width and set gravity to center
        ViewGroup.LayoutParams layoutParams = this.colorTextView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.colorTextView.setLayoutParams(layoutParams);
        this.colorTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // hide the instructions
        panelImageView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getTest() != null)
        {
            ((DeviceColorTest)getTest()).clearDeviceColorListener(this);
        }
    }

    @Override
    public void onPass(View view)
    {
        String colorName = ((DeviceColorTest)getTest()).getCurrentColorName();
        // The old name is removed first, so a null or "N/A" name (in any case) leaves nothing
        // stored.
        PreferencesManager.remove("deviceColorName");
        if (colorName != null && colorName.compareToIgnoreCase("N/A") != 0)
        {
            PreferencesManager.putString("deviceColorName", colorName);
        }
        super.onPass(view);
    }

    /**
     * Calls the test's onStart directly and skips the base start handling. The test must implement
     * StartButtonInterface.
     */
    @Override
    protected void onStartButtonPress() {
        ((StartButtonInterface)getTest()).onStart();
    }
    @Override
    public void setText(final String text) {
        // since this is happening in the test thread, have the UI thread actually do it
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceColorTestActivity.this.colorTextView.setText(text);
            }
        });
    }

    @Override
    public void setTextSize(final float textSize) {
        // since this is happening in the test thread, have the UI thread actually do it
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceColorTestActivity.this.colorTextView.setTextSize(textSize);
            }
        });
    }

    @Override
    public void setColor(final String colorString) {
        final int black = ContextCompat.getColor(this, R.color.black);
        final int white = ContextCompat.getColor(this, R.color.white);
        // since this is happening in the test thread, have the UI thread actually do it
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // parseColor throws for an unrecognised string. Since the first call fails, both
                // colours keep their previous values and the error is logged.
                try
                {
                    DeviceColorTestActivity.this.colorTextView.setBackgroundColor(Color.parseColor(colorString));
                    DeviceColorTestActivity.this.colorTextView.setTextColor((isLightColor(Color.parseColor(colorString))) ? black : white);
                }
                catch (Exception e)
                {
                    logger.log(Logger.Level.ERROR, e);
                }
            }
        });
    }

    /**
     * Utility to tell if a color is a light enough color to use a black font on.
     * @param color Color integer from Color.parseColor()
     * @return true if this is a light color, false otherwise.
     */
    private boolean isLightColor(int color) {
        // Weighted perceived brightness. The weights sum to 1, so a grey keeps its level: grey 128
        // gives 128 (dark), yellow #FFFF00 about 246 (light), blue #0000FF about 66 (dark).
        int alpha = Color.alpha(color);
        int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };
        int brightness = (int) Math.sqrt(
                rgb[0] * rgb[0] * .241 +
                rgb[1] * rgb[1] * .691 +
                rgb[2] * rgb[2] * .068);
        // Light means brightness of at least 160, or an almost transparent colour (alpha under
        // 10); either gets black text.
        return (alpha < 10 || brightness >= 160);
    }
}

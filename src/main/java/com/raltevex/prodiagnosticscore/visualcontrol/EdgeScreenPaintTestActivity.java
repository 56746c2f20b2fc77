/*
 * Extends the paint test to an edge sub-window through the Slook SDK. If the SDK initializes and
 * the checked feature is on, a PaintView becomes the sub-window content, and painting is switched
 * on. The bitmap width is pinned at 160, and the layout only adjusts padding for upside-down
 * portrait.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailSubWindow;

public class EdgeScreenPaintTestActivity extends LcdPaintTestActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Slook slook = new Slook();
        try
        {
            slook.initialize(this);
        }
        catch (SsdkUnsupportedException e)
        {
            // Without the SDK the activity stays a plain paint test, and isPainting is left as the
            // base class set it.
            return;
        }

        // Only when the checked feature is present does the paint view go into the sub-window;
        // painting is enabled in either case once the SDK initializes.
        if (slook.isFeatureEnabled(6))
        {
            SlookCocktailSubWindow.getSubWindow(this).requestFeature(1);
            SlookCocktailSubWindow.setSubContentView(this, new LcdPaintTestActivity.PaintView(this));
        }

        isPainting = true;
    }

    @Override
    protected void createBitmap(int w, int h)
    {
        // Width is forced to 160 whatever the view reports, so createBitmap(1080, 200) yields a
        // 160 by 200 bitmap.
        super.createBitmap(160, h);
    }

    @Override
    public void setLayout()
    {
        // Does not call super.setLayout. Only in upside-down portrait does it add 50 to the left
        // padding, so a padding of 16 becomes 66.
        if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN)
        {
            View view = findViewById(R.id.testRelativeLayout);
            int padding = 50;
            view.setPadding(view.getPaddingLeft() + padding, view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }
}

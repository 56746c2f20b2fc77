package com.raltevex.prodiagnosticscore.visualcontrol;

import android.os.Bundle;

/**
 * Same as the LCD paint test activity, except that the bitmap height is fixed at 704 pixels.
 */
public class KeyboardTouchTestActivity extends LcdPaintTestActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createBitmap(int screenWidth, int screenHeight)
    {
        // The given screen height is ignored, so the bitmap is screenWidth by 704 pixels.
        super.createBitmap(screenWidth, 704);
    }
}

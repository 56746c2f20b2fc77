/*
 * Tests a home button by requiring the on-screen home icon to be held while the user leaves the
 * app. A touch listener keeps forceTouched true between press and release, and onUserLeaveHint
 * passes to the base class only in that state. Each resume hides the navigation bar and locks
 * portrait, and the slot number is hidden at creation.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.raltevex.prodiagnosticscore.R;

public class ForceTouchHomeButtonActivity extends ButtonTestActivity
{
    private boolean forceTouched = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        repeatButton.setVisibility(View.VISIBLE);
        // Click handling is removed, so the button only tracks touches and the icon acts as a hold
        // target.
        repeatButton.setOnClickListener(null);
        ((ImageView) findViewById(R.id.repeatButtonImageView)).setImageResource(R.drawable.ic_samsung_home);
        findViewById(R.id.repeatButtonTextView).setVisibility(View.GONE);

        repeatButton.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // DOWN marks the button held and UP clears it. Other actions, including
                // ACTION_CANCEL, are not consumed and leave the flag as it is.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        forceTouched = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        forceTouched = false;
                        return true;
                }
                return false;
            }
        });

        if (slotNumber.getVisibility() == View.VISIBLE)
        {
            slotNumber.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Leaving the app counts for the base class only while the button is held, and the flag is
        // reset so the next leave needs a new touch.
        if (forceTouched)
        {
            super.onUserLeaveHint();
            forceTouched = false;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both branches hide the navigation bar; API 19 and up adds sticky immersive mode, so the
        // bar hides again after a swipe reveals it.
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        else
        {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // Portrait is forced again on each resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}

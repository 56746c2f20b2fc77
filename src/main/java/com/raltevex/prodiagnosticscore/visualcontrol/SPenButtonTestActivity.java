/*
 * Lays a transparent Spen drawing view over the inherited button test layout and turns its hover
 * events into press, down and up callbacks for one key code. onCreate must initialize the Spen
 * package before the view is attached. After that, onHover updates the inherited keyEvents map and
 * notifies each registered listener.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.engine.SpenHoverListener;
import com.samsung.android.sdk.pen.engine.SpenView;

@SuppressLint("NewApi")
public class SPenButtonTestActivity extends ButtonTestActivity implements SpenHoverListener {

    public static final int KEYCODE_SPEN_BUTTON = 23012;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Spen spenPackage = new Spen();
        try {
            // If initialization throws, onCreate returns before the view is added, so no hover
            // events ever arrive and the button is never reported.
            spenPackage.initialize(this);
        } catch (SsdkUnsupportedException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return;
        }


        SpenView spenView = new SpenView(this);
        // The scroll view's layout params plus alpha 0 give an invisible overlay over the same
        // area that still receives hover events.
        spenView.setLayoutParams(scrollView.getLayoutParams());
        spenView.setHoverListener(this);
        spenView.setAlpha(0);

        ((RelativeLayout) findViewById(R.id.testRelativeLayout)).addView(spenView);
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY)) {
            // The entry is 1 (or absent) while the button is up and 0 while it is held. On the
            // first hover event with the button, count is 1, so onKeyPress fires once and the
            // entry drops to 0. Later events while the button is still held only repeat onKeyDown.
            Integer count = keyEvents.get(KEYCODE_SPEN_BUTTON);
            if (count == null) {
                count = 1;
            }
            keyEvents.put(KEYCODE_SPEN_BUTTON, 0);
            if (count == 1) {
                for (KeyPressListener listener : listeners) {
                    listener.onKeyPress(KEYCODE_SPEN_BUTTON);
                }
            }
            for (KeyPressListener listener : listeners) {
                listener.onKeyDown(KEYCODE_SPEN_BUTTON);
            }
        } else if (event.getButtonState() == 0) {
            keyEvents.put(KEYCODE_SPEN_BUTTON, 1);
            for (KeyPressListener listener : listeners) {
                listener.onKeyUp(KEYCODE_SPEN_BUTTON);
            }
        }
        return true;
    }
}

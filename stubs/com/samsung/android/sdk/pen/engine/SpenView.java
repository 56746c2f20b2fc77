// Stand-in for the Samsung Mobile SDK pen view (not served by any registry): a plain view that hands the hover events
// Android dispatches to it (stylus hover, with the pen button in the button state) on to its hover listener.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class SpenView extends View {

    public SpenView(Context context) {
        super(context);
    }

    public void setHoverListener(final SpenHoverListener listener) {
        setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                return listener.onHover(view, event);
            }
        });
    }
}

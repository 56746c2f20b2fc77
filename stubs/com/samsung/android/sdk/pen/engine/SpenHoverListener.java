// Stand-in for the Samsung Mobile SDK pen package (not served by any registry).
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

public interface SpenHoverListener {

    boolean onHover(View view, MotionEvent event);
}

/*
 * Scroll view that follows its content downward: each draw works out a target at the bottom of the
 * children plus twice the vertical margin, and smoothly scrolls there when that target lies below
 * the current position. onScrollChanged keeps scrollX and scrollY current, and lastScrollTarget
 * holds the previous target.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.raltevex.prodiagnosticscore.R;

public class TrackBottomScrollView extends ScrollView {
    private int lastScrollTarget;
    private int scrollX;
    private int scrollY;

    public TrackBottomScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        resetScrollState();
    }

    public TrackBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resetScrollState();
    }

    public TrackBottomScrollView(Context context) {
        super(context);

        resetScrollState();
    }

    private void resetScrollState() {
        scrollY = 0;
        scrollX = 0;
        lastScrollTarget = 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Skipped in the layout editor, where the stored position stays 0.
        if (!isInEditMode()) {
            scrollX = l;
            scrollY = t;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int margin = (int) getResources()
                .getDimension(R.dimen.activity_vertical_margin) * 2;
        int contentHeight = 0;
        int target = 0;

        for (int i = 0; i < getChildCount(); i++) {
            contentHeight += getChildAt(i).getMeasuredHeight();
        }

        // E.g. 1200 px of children in an 800 px view with a 16 px margin (doubled to 32) gives a
        // target of 432.
        target = (contentHeight - getMeasuredHeight()) + margin;

        // Check if we have something different to jump to
        if (lastScrollTarget <= scrollY && target > scrollY) {
            // Scroll down
            smoothScrollTo(scrollX, target);
        }

        // Remembered so the next draw can tell whether the view sat at or below the previous
        // target; once the user scrolls above it, following stops.
        lastScrollTarget = target;
    }

}

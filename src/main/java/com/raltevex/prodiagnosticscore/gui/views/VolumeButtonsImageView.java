/*
 * Base for images that mark volume-button test results: onDraw draws the image, then, only when
 * enabled and not a consumer build, has the subclass draw circles and then checkmarks. Subclasses
 * read the two checked flags to decide which checkmarks to draw, and each flag setter requests a
 * redraw.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

public abstract class VolumeButtonsImageView extends ImageView {
    /**
     * isEnabled and setEnabled use only this field, not the View's own enabled state; it starts
     * false, so the overlay stays hidden until setEnabled(true).
     */
    private boolean enabled;
    private boolean volumeUpChecked = false, volumeDownChecked = false;

    public VolumeButtonsImageView(Context context) {
        super(context);
    }

    public VolumeButtonsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeButtonsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VolumeButtonsImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isEnabled() && !BuildConfigUtils.isConsumer()) {
            drawCircles(canvas);
            drawCheckmarks(canvas);
        }
    }

    abstract void drawCircles(Canvas canvas);
    abstract void drawCheckmarks(Canvas canvas);

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVolumeUpChecked() {
        return volumeUpChecked;
    }

    public void setVolumeUpChecked(boolean volumeUpChecked) {
        this.volumeUpChecked = volumeUpChecked;
        invalidate();
    }

    public boolean isVolumeDownChecked() {
        return volumeDownChecked;
    }

    public void setVolumeDownChecked(boolean volumeDownChecked) {
        this.volumeDownChecked = volumeDownChecked;
        invalidate();
    }
}

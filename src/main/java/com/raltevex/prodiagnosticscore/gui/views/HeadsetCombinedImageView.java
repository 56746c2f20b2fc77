/*
 * Draws the volume-button overlay for a combined headset picture: two circle markers at fixed
 * fractions of the view size and, for each volume key the base class reports as checked, a
 * checkmark near its circle. The base class's onDraw calls drawCircles before drawCheckmarks, so
 * the checkmarks land on top of the circles. All sizes and positions scale from a 1040 by 670
 * reference layout.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

public class HeadsetCombinedImageView extends VolumeButtonsImageView {
    public HeadsetCombinedImageView(Context context) {
        super(context);
    }

    public HeadsetCombinedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadsetCombinedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeadsetCombinedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void drawCircles(Canvas canvas) {
        Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        // Scales the circle from its 193-pixel size in the 1040x670 reference to the current view;
        // e.g. a 520x335 view gives 96.5, cast to 96 by 96 pixels. Both resources are decoded and
        // rescaled on every draw.
        circle = Bitmap.createScaledBitmap(circle, (int) (getWidth() / 1040f * 193), (int) (getHeight() / 670f * 193), false);

        canvas.drawBitmap(circle, getWidth() * 0.455f, getHeight() * 0.58f, null);
        canvas.drawBitmap(circle, getWidth() * 0.665f, getHeight() * 0.58f, null);
    }

    @Override
    void drawCheckmarks(Canvas canvas) {
        Bitmap check = BitmapFactory.decodeResource(getResources(), R.drawable.check);
        check = Bitmap.createScaledBitmap(check, (int) (getWidth() / 1040f * 104), (int) (getHeight() / 670f * 104), false);

        // In upside-down portrait only the checkmark is turned 180 degrees about its own centre;
        // the circles are drawn unrotated.
        if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180, check.getWidth() / 2, check.getHeight() / 2);

            check = Bitmap.createBitmap(check, 0, 0, check.getWidth(), check.getHeight(), matrix, true);
        }

        if (isVolumeUpChecked()) {
            canvas.drawBitmap(check, getWidth() * 0.58f, getHeight() * 0.56f, null);
        }

        if (isVolumeDownChecked()) {
            canvas.drawBitmap(check, getWidth() * 0.78f, getHeight() * 0.56f, null);
        }
    }
}

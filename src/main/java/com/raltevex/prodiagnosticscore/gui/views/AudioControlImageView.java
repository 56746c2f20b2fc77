/*
 * Draws tap circles and checkmarks for the volume-button check on top of the image, by overriding
 * two drawing hooks of VolumeButtonsImageView. On every draw, the positions come from the
 * volume-button position in the current device descriptor. Checkmarks appear only for the buttons
 * that isVolumeUpChecked and isVolumeDownChecked report as done. All coordinates are fractions of
 * the view's current width and height, so the layout scales with the view.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

public class AudioControlImageView extends VolumeButtonsImageView {

    public AudioControlImageView(Context context) {
        super(context);
    }

    public AudioControlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioControlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioControlImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void drawCircles(Canvas canvas) {
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        // circles to tap
        Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        // Sizes scale from a 1040×670 reference on which a circle is 193 px. On a 520×335 view it
        // becomes (int) 96.5 = 96 px each way. A view with a different aspect ratio stretches the
        // circle unevenly.
        circle = Bitmap.createScaledBitmap(circle, (int)((float)getWidth() / 1040f * 193), (int)((float)getHeight() / 670f * 193), false);

        // A position value without a case here draws no circles.
        switch(deviceDescriptor.getVolumeButtonsPosition()) {
            case BACK:
                // BACK centres both circles horizontally at 10% and 30% of the height. LEFT and
                // RIGHT put their left edges at 16.5% and 65.5% of the width, at 20% and 50% of
                // the height.
                canvas.drawBitmap(circle, getWidth() * 0.5f - (circle.getWidth()/2), getHeight() * 0.1f, null);
                canvas.drawBitmap(circle, getWidth() * 0.5f - (circle.getWidth()/2), getHeight() * 0.3f, null);

                break;
            case LEFT:
                canvas.drawBitmap(circle, getWidth() * 0.165f, getHeight() * 0.2f, null);
                canvas.drawBitmap(circle, getWidth() * 0.165f, getHeight() * 0.5f, null);
                break;
            case RIGHT:
            // RIGHT_REVERSE uses the same circle layout as RIGHT. Only its checkmark rows differ.
            case RIGHT_REVERSE:
                canvas.drawBitmap(circle, getWidth() * 0.655f, getHeight() * 0.2f, null);
                canvas.drawBitmap(circle, getWidth() * 0.655f, getHeight() * 0.5f, null);
                break;
        }
    }

    @Override
    void drawCheckmarks(Canvas canvas) {
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        // checkmarks
        Bitmap check = BitmapFactory.decodeResource(getResources(), R.drawable.check);
        // On the same 1040×670 reference a checkmark is 104 px, so a 520×335 view gets a 52×52
        // bitmap.
        check = Bitmap.createScaledBitmap(check, (int)((float)getWidth() / 1040f * 104), (int)((float)getHeight() / 670f * 104), false);

        // When the screen is upside down, the checkmark bitmap is turned 180° about its centre
        // before it is placed.
        if(ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180, check.getWidth() / 2,check.getHeight() / 2);
            check = Bitmap.createBitmap(check, 0, 0, check.getWidth(), check.getHeight(), matrix, true);
        }

        if(isVolumeUpChecked()) {
            switch(deviceDescriptor.getVolumeButtonsPosition()) {
                case BACK:
                    canvas.drawBitmap(check, getWidth() * 0.55f, getHeight() * 0.1f, null);
                    break;
                case LEFT:
                    canvas.drawBitmap(check, getWidth() * 0.1f, getHeight() * 0.2f, null);
                    break;
                case RIGHT:
                    canvas.drawBitmap(check, getWidth() * 0.77f, getHeight() * 0.2f, null);
                    break;
                // RIGHT_REVERSE swaps the rows: the volume-up check goes on the 50% row and the
                // volume-down check on the 20% row.
                case RIGHT_REVERSE:
                    canvas.drawBitmap(check, getWidth() * 0.77f, getHeight() * 0.5f, null);
                    break;
            }
        }

        if(isVolumeDownChecked()) {
            switch(deviceDescriptor.getVolumeButtonsPosition()) {
                case BACK:
                    canvas.drawBitmap(check, getWidth() * 0.55f, getHeight() * 0.3f, null);
                    break;
                case LEFT:
                    canvas.drawBitmap(check, getWidth() * 0.1f, getHeight() * 0.5f, null);
                    break;
                case RIGHT:
                    canvas.drawBitmap(check, getWidth() * 0.77f, getHeight() * 0.5f, null);
                    break;
                case RIGHT_REVERSE:
                    canvas.drawBitmap(check, getWidth() * 0.77f, getHeight() * 0.2f, null);
                    break;
            }
        }
    }

}

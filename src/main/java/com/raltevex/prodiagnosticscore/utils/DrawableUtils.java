/*
 * Converts between density-independent units and pixels using the display density of the
 * application context. It also shrinks bitmap drawables to a size limit by uniform scaling and
 * leaves smaller ones untouched.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;

public class DrawableUtils {

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates; 10 dp at 480 dpi gives 30 px.
     */
    public static int DpToPixel(float dipValue) {
        return (int)(dipValue * (ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160F));

    }

    /**
     * Inverse of DpToPixel, without truncation: 30 px at 480 dpi gives 10.0 dp.
     */
    public static float PixelToDp(int pixelValue) {

        return pixelValue / (ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160F);
    }

    public static Drawable resizeDrawable(Drawable drawable, int desiredSize){

        if (drawable == null){
            return null;
        }
        // Treats desiredSize as dp and converts it as DpToPixel does; 100 at 320 dpi becomes a 200
        // px limit.
        int desiredWidth = (int)(desiredSize * (ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160F));

        // Any drawable that is not a BitmapDrawable fails this cast with a ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = bitmap.getWidth();

        if(width > desiredWidth){
            // One factor scales both axes, which keeps the aspect ratio; a 600 px wide bitmap
            // against a 200 px limit scales by about 0.333.
            float scale = (float)desiredWidth/(float)width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Drawable result = new BitmapDrawable(resized);
            return result;
        }else {
            // Drawables already within the limit are returned as the same object.
            return drawable;
        }
    }

    /**
     * Same as resizeDrawable, except that desiredWidth is already in pixels.
     */
    public static Drawable resizeDrawableToSetWidth(Drawable drawable, int desiredWidth){

        if (drawable == null){
            return null;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = bitmap.getWidth();

        if(width > desiredWidth){
            float scale = (float)desiredWidth/(float)width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Drawable result = new BitmapDrawable(resized);
            return result;
        }else {
            return drawable;
        }
    }

    public static Drawable resizeDrawableToSetHeight(Drawable drawable, int desiredHeight){

        if (drawable == null){
            return null;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int height = bitmap.getHeight();

        // Limits height instead of width, still scaling both axes by the same factor.
        if(height > desiredHeight){
            float scale = (float)desiredHeight/(float)height;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Drawable result = new BitmapDrawable(resized);
            return result;
        }else {
            return drawable;
        }
    }
}

package com.raltevex.prodiagnosticscore.utils;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.io.IOException;

public class WallpaperUtils {

    /**
     * Renders the layout at screen size into a bitmap and sets it as the wallpaper. The layout
     * must contain R.id.textView1.
     */
    public static void setWallpaper(int layoutId, Logger logger){

        // Find the real screen resolution
        DisplayMetrics metrics = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        int resolutionY = metrics.heightPixels;
        int resolutionX = metrics.widthPixels;


        // Find the wallpaper manager
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(ProDiagnosticsCore.getInstance().getApplicationContext());

        // Inflate the layout (simulate a view with the dimensions of the wallpaper we want to apply)
        LayoutInflater inflater = (LayoutInflater) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(ProDiagnosticsCore.getInstance().getApplicationContext().LAYOUT_INFLATER_SERVICE);

        // Create the view implementing the layout for the Wallpaper
        View view = inflater.inflate(layoutId, null);

        // Find the message text view
        TextView tvMessage = (TextView) view.findViewById(R.id.textView1);
        // Re size the text
        String text =  tvMessage.getText().toString();
        Rect bounds = new Rect();
        Paint textPaint = tvMessage.getPaint();
        textPaint.getTextBounds(text, 0,text.length(), bounds);
        // Scales the text by the smaller of screen/text ratios for width and height. Example: 20
        // px text measuring 200x30 on 1080x1920 gives min(108, 1280), i.e. 108 px.
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min((tvMessage.getTextSize()*resolutionX)/bounds.width(), (tvMessage.getTextSize()*resolutionY)/bounds.height()));

        // Calculate the size of the view
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(resolutionX, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(resolutionY, View.MeasureSpec.EXACTLY);
        // EXACTLY specs force the root to the screen size regardless of its layout params.
        // layout() must run before draw(), or the children have no size.
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // Create a bitmap based on the size and draw the view into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);

        try {
            wallpaperManager.setBitmap(bitmap);
            wallpaperManager.setWallpaperOffsetSteps(1.0f,1.0f);

        } catch (IOException e) {

            // Failures are only logged, not thrown to the caller.
            logger.log(Logger.Level.ERROR, e);

        }

    }

    public static void clear(Logger logger){

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(ProDiagnosticsCore.getInstance().getApplicationContext());
        try {
            wallpaperManager.clear();
        } catch (IOException e) {
            logger.log(Logger.Level.ERROR, e);
        }
    }
}

/*
 * A battery icon that fills a bar inside the drawable in proportion to a stored level. The bar is
 * drawn red below 20 and green otherwise, and either colour can be replaced. Setting the level
 * invalidates the view, so the next onDraw redraws the bar over the icon.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltevex.prodiagnosticscore.R;

public class BatteryImageView extends ImageView {

    private Paint lowLevelPaint;
    private Paint levelPaint;

    private int batteryLevel;

    public BatteryImageView(Context context) {
        super(context);
        initPaints();
    }

    public BatteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BatteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public BatteryImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Every constructor calls this, so both paints exist before the first onDraw. It also sets the
     * icon the bar is drawn over.
     */
    private void initPaints() {
        setImageResource(R.drawable.infos_battery);

        lowLevelPaint = new Paint();
        lowLevelPaint.setColor(Color.RED);

        levelPaint = new Paint();
        levelPaint.setColor(Color.GREEN);
    }

    public void setLowLevelColor(int color) {
        lowLevelPaint.setColor(color);
    }

    public void setLevelColor(int color) {
        levelPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The threshold is strict: 19 uses the low paint and 20 uses the normal one.
        Paint batteryPaint = getBatteryLevel() < 20 ? lowLevelPaint : levelPaint;

        float startX = (float)(canvas.getWidth() * 0.29);
        float startY = (float)(canvas.getHeight() * 0.315);

        float endX = (float)(canvas.getWidth() * 0.65);
        float endY = (float)(canvas.getHeight() * 0.68);

        // The bar runs from 29% to 65% of the width. At width 200, startX is 58 and endX is 130,
        // so level 50 gives currentX = 58 + 72 × 0.5 = 94. The level is not clamped, so 150 would
        // reach 166.
        float currentX = startX + ((endX - startX) * getBatteryLevel() / 100f);

        canvas.drawRect(startX, startY, currentX, endY, batteryPaint);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        invalidate();
    }
}

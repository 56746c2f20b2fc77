/*
 * Overlays key-test status on a keyboard image: the caller passes a map of keys, and each redraw
 * paints a dot with a 36-pixel radius at every key's stored coordinates, white for status 1 and
 * blue for status 2. Any other status draws nothing for that key. setKeyboardKeys stores the map
 * and requests a redraw, and onDraw reads it after the image itself is drawn.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raltevex.prodiagnosticscore.utils.KeyboardKey;

import java.util.Map;

public class KeyboardImageView extends ImageView {
    private Map<Integer, KeyboardKey> keyboardKeys;
    private Paint whitePaint, bluePaint;

    public KeyboardImageView(Context context) {
        super(context);
        initPaints();
    }

    public KeyboardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public KeyboardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public KeyboardImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until setKeyboardKeys is called, or after it is passed null, only the underlying image
        // is drawn.
        if (keyboardKeys != null) {
            for (KeyboardKey key : keyboardKeys.values()) {
                switch (key.getStatus()) {
                    case 1:
                        canvas.drawCircle(key.getX(), key.getY(), 36f, whitePaint);
                        break;
                    case 2:
                        canvas.drawCircle(key.getX(), key.getY(), 36f, bluePaint);
                        break;
                }
            }
        }
    }

    /**
     * The map is kept by reference, so later changes to its entries show only at the next redraw.
     */
    public void setKeyboardKeys(Map<Integer, KeyboardKey> keyboardKeys) {
        this.keyboardKeys = keyboardKeys;
        invalidate();
    }
}

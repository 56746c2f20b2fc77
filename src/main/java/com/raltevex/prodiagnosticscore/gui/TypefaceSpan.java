/*
 * Applies a font loaded from the app's assets under fonts/<name> to spanned text. Loaded typefaces
 * are kept in a static cache shared by every span, so several spans naming the same font load it
 * only once.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class TypefaceSpan extends MetricAffectingSpan

{
	/** An <code>LruCache</code> for previously loaded typefaces. */
	private static LruCache<String, Typeface> fontCache = new LruCache<>(12);
	private Typeface	typeface;

    /**
     * The cache is checked first. On a miss, the font is loaded from the application context's
     * assets and then stored; the cache holds at most 12 fonts and drops the least recently used
     * one when full.
     */
    public TypefaceSpan(Context context, String typefaceName)
    {
        typeface = fontCache.get(typefaceName);
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                                                       .getAssets(), String.format("fonts/%s", typefaceName));

            // Cache the loaded Typeface
            fontCache.put(typefaceName, typeface);
        }
    }

	@Override
	public void updateMeasureState(TextPaint p)
	{
		p.setTypeface(typeface);

		// Subpixel positioning is turned on both here and when drawing, so text is measured with
		// the same settings it is drawn with.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp)
	{
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}

/*
 * Hooks into layout inflation to intercept TextView tags: it builds the framework TextView from
 * the same attributes and applies a typeface read once, at construction, from the FACTORY mode.
 * Returning null for any other tag, or when creation fails, lets the inflater fall back to its own
 * construction.
 */
package com.raltevex.prodiagnosticscore.gui.optionsmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.framework.configuration.Mode;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

public class Factory implements LayoutInflater.Factory {

    private Typeface typeface;
    private Logger logger;

    public Factory() {
        typeface = Mode.getMode(Mode.ApplicationModes.FACTORY).getTypeface();
        logger = new Logger(getClass());
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The match ignores case but only accepts the bare "TextView" tag, so fully qualified
        // names and subclasses are left to the default inflater.
        if (name.equalsIgnoreCase("TextView")) {
            try {
                LayoutInflater li = LayoutInflater.from(context);
                final View textView = li.createView("android.widget.TextView", null, attrs);
                // The typeface is applied later from the view's message queue, so the view is
                // returned before it is restyled.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) textView).setTypeface(typeface);
                    }
                });
                return textView;
            } catch (InflateException e) {
                logger.log(Logger.Level.ERROR, e);
            } catch (ClassNotFoundException e) {
                logger.log(Logger.Level.ERROR, e);
            }

        }
        return null;
    }
}

/*
 * Shows a test's detail images as a looping frame animation in the inherited panel image view.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.tests.TransitionDrawableTest;

public class TransitionDrawableTestActivity extends BasicTestActivity {

    private TransitionDrawableTest transitionTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateDetailsImage reads this field rather than its parameter, so it must be set before
        // that call.
        transitionTest = ((TransitionDrawableTest) getTest());
        updateDetailsImage(transitionTest);
    }

    @Override
    public void updateDetailsImage(Test test) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final AnimationDrawable d = new AnimationDrawable();

                // Each image becomes one frame that lasts getTransitionSpeed milliseconds. For
                // example, three images at 500 give a 1500 ms cycle that repeats, since one-shot
                // is turned off.
                for (Drawable drawable : transitionTest.getDetailImages()) {
                    d.addFrame(drawable, transitionTest.getTransitionSpeed());
                }

                panelImageView.setImageDrawable(d);

                d.setOneShot(false);
                d.start();
            }
        });
    }
}

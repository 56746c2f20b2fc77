/*
 * Runs a three-slide full-screen tutorial carousel on AppIntro2. The action bar and status bar are
 * hidden, pages turn with a parallax transformer, and both Skip and Done close the activity.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltevex.recell.device.android.cellmd.R;
import com.raltevex.recell.device.android.cellmd.gui.ParallaxPageTransformer;
import com.raltevex.recell.device.android.cellmd.gui.ParallaxTutorialFragment;
import com.github.paolorotolo.appintro.AppIntro2;

/**
 * A simple carousel for showing a tutorial for the Certificate Mode.
 */
public class CertificateTutorialActivity extends AppIntro2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        showStatusBar(false);
        setCustomTransformer(new ParallaxPageTransformer());

        // Each slide passes five drawables and one caption to ParallaxTutorialFragment. On every
        // slide the first and fifth drawables are the teal gradient.
        addSlide(ParallaxTutorialFragment.newInstance(
                R.drawable.gradient_teal,
                R.drawable.tutorial_certify1_layer1,
                R.drawable.tutorial_certify1_layer2,
                R.drawable.tutorial_certify1_layer3,
                R.drawable.gradient_teal,
                getString(R.string.certify_tutorial_s1)
        ));

        // This slide also fills the second drawable slot with the gradient, so it carries two
        // certify images instead of three.
        addSlide(ParallaxTutorialFragment.newInstance(
                R.drawable.gradient_teal,
                R.drawable.gradient_teal,
                R.drawable.tutorial_certify2_layer1,
                R.drawable.tutorial_certify2_layer2,
                R.drawable.gradient_teal,
                getString(R.string.certify_tutorial_s2)
        ));

        addSlide(ParallaxTutorialFragment.newInstance(
                R.drawable.gradient_teal,
                R.drawable.tutorial_certify3_layer1,
                R.drawable.tutorial_certify3_layer2,
                R.drawable.tutorial_certify3_layer3,
                R.drawable.gradient_teal,
                getString(R.string.certify_tutorial_s3)
        ));

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // finish closes the tutorial and returns the user to the activity that launched it.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}

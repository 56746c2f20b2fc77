/*
 * Introductory slide show built on the AppIntro library, with its content chosen by build settings
 * from the core library. In the pairing-code flow it shows image-and-text slides on white with an
 * accent-coloured bar: six slides for RMA builds and five otherwise. In any other flow it hides
 * the action and status bars and shows five layered slides moved by ParallaxPageTransformer. Skip
 * and Done both close the activity, and getLayoutId supplies the layout the library uses.
 */
package com.raltevex.recell.device.android.cellmd.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;

import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.recell.device.android.cellmd.R;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class TutorialActivity extends AppIntro
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The support action bar can be absent under some themes, so each use of it is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_branding_center);
        }


        TypedValue typedValue = new TypedValue();
        // Passing true makes the theme follow attribute references, so data holds the final accent
        // colour value.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        final int COLOR_ACCENT = typedValue.data;
        // A fresh TypedValue is used so that no field left over from the accent lookup is read by
        // mistake.
        typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // textColorPrimary often points to a colour resource such as a state list, so when a
        // resource id is present the colour is loaded from it. Otherwise the inline data value is
        // used.
        final int COLOR_TEXT_PRIMARY = typedValue.resourceId != 0
                ? ContextCompat.getColor(this, typedValue.resourceId)
                : typedValue.data;

        // This chooses between the two slide sets. Slides are shown in the order the addSlide
        // calls run, so reordering these calls reorders the tutorial.
        if (BuildConfigUtils.isPairingCodeFlow()) {
            // Only this branch colours the library's bar with the theme accent.
            setBarColor(COLOR_ACCENT);

            if (BuildConfigUtils.isRMA()) {
                // The RMA slides use getText, which keeps any styling in the string resources. The
                // other branch uses getString, which gives plain text.
                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s1), getText(R.string.rma_tutorial_description_s1),
                        R.drawable.rma_tutorial_s1, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s2), getText(R.string.rma_tutorial_description_s2),
                        R.drawable.rma_tutorial_s2, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s3), getText(R.string.rma_tutorial_description_s3),
                        R.drawable.rma_tutorial_s3, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s4), getText(R.string.rma_tutorial_description_s4),
                        R.drawable.rma_tutorial_s4, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s5), getText(R.string.rma_tutorial_description_s5),
                        R.drawable.rma_tutorial_s5, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s6), getText(R.string.rma_tutorial_description_s6),
                        R.drawable.rma_tutorial_s6, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));
            }
            else {
                // The first description is a format string that is filled in with the app name.
                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s1), getString(R.string.tutorial_description_s1, getString(R.string.app_name)),
                        R.drawable.aftersales_tutorial_s1, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s2), getString(R.string.tutorial_description_s2),
                        R.drawable.aftersales_tutorial_s2, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s3), getString(R.string.tutorial_description_s3),
                        R.drawable.aftersales_tutorial_s3, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s4), getString(R.string.tutorial_description_s4),
                        R.drawable.aftersales_tutorial_s4, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s5), getString(R.string.tutorial_description_s5),
                        R.drawable.aftersales_tutorial_s5, Color.WHITE,
                        COLOR_TEXT_PRIMARY, COLOR_TEXT_PRIMARY));
            }
        }
        else {
            // The parallax branch runs full screen: the action bar is hidden here and the status
            // bar is turned off just below.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            showStatusBar(false);

            // The transformer shifts the children of each page's frame view as pages slide, giving
            // each layer its own speed.
            setCustomTransformer(new ParallaxPageTransformer());

            // All five slides share one background. Each has its own layers 1, 3 and 4, but all
            // except the fourth reuse a shared outline drawable as layer 2. The titles run in the
            // order s2, s3, s5, s4, s1, which is the order the user sees.
            addSlide(ParallaxTutorialFragment.newInstance(
                    R.drawable.background_t1,
                    R.drawable.tutorial2_layer1,
                    R.drawable.tutorial_outline_layer,
                    R.drawable.tutorial2_layer3,
                    R.drawable.tutorial2_layer4,
                    getString(R.string.consumer_tutorial_title_s2)));

            addSlide(ParallaxTutorialFragment.newInstance(
                    R.drawable.background_t1,
                    R.drawable.tutorial3_layer1,
                    R.drawable.tutorial_outline_layer,
                    R.drawable.tutorial3_layer3,
                    R.drawable.tutorial3_layer4,
                    getString(R.string.consumer_tutorial_title_s3)));

            addSlide(ParallaxTutorialFragment.newInstance(
                    R.drawable.background_t1,
                    R.drawable.tutorial5_layer1,
                    R.drawable.tutorial_outline_layer,
                    R.drawable.tutorial5_layer3,
                    R.drawable.tutorial5_layer4,
                    getString(R.string.consumer_tutorial_title_s5)));

            addSlide(ParallaxTutorialFragment.newInstance(
                    R.drawable.background_t1,
                    R.drawable.tutorial4_layer1,
                    R.drawable.tutorial4_layer2,
                    R.drawable.tutorial4_layer3,
                    R.drawable.tutorial4_layer4,
                    getString(R.string.consumer_tutorial_title_s4)));

            addSlide(ParallaxTutorialFragment.newInstance(
                    R.drawable.background_t1,
                    R.drawable.tutorial1_layer1,
                    R.drawable.tutorial_outline_layer,
                    R.drawable.tutorial1_layer3,
                    R.drawable.tutorial1_layer4,
                    getString(R.string.consumer_tutorial_title_s1)));
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        // The library's handler runs first, then the activity finishes, which returns the user to
        // the screen that opened the tutorial.
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        // Done behaves like Skip: the tutorial closes and this method records nothing more.
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public int getLayoutId() {
        // The library uses this layout in place of its default layout.
        return R.layout.intro_layout2;
    }
}

/*
 * Builds the onboarding slide deck for this AppIntro activity, choosing one set of slides from
 * build flags read through BuildConfigUtils. Demo builds get six slides, and pairing-code builds
 * get either six RMA slides or five standard ones. Consumer builds get five slides that have only
 * an image and a title. The demo test comes first, so a build that also reports the pairing-code
 * flow still gets the demo deck, and when no flag matches no slide is added. Text and bar colors
 * come from the current theme and are resolved once in onCreate before any slide is built. Both
 * skip and done close the activity after the library has done its own handling.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class TutorialActivity extends AppIntro
{
    /**
     * super.onCreate runs first so the AppIntro layout and action bar exist before the action bar
     * is customized and slides are added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The action bar can be missing under a theme without one, so branding is applied only
        // when it is present. Passing DISPLAY_SHOW_CUSTOM alone replaces every other display
        // option, which hides the default title and home icon and leaves only the centered
        // branding layout.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_branding_center);
        }

        TypedValue typedValue = new TypedValue();

        // With resolveRefs set to true, the lookup follows attribute references to the final
        // value. The accent is then read straight from data as an ARGB color, which is correct
        // when the attribute resolves to a plain color.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int colorAccent = typedValue.data;

        // The second lookup starts from a fresh TypedValue, whose resourceId is 0 until this
        // lookup sets it, so the test below reads only what textColorPrimary resolved to.
        typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        // textColorPrimary can resolve to a color resource such as a color state list rather than
        // a raw color. In that case resourceId is non-zero and ContextCompat.getColor reads the
        // color from the resource; otherwise data already holds the ARGB value.
        int colorPrimary = typedValue.resourceId != 0
                ? ContextCompat.getColor(this, typedValue.resourceId)
                : typedValue.data;

        // The order of the checks decides priority: demo first, then the pairing-code flow, then
        // consumer. Each branch adds a complete deck, and a build matching none of them shows no
        // slides.
        if (BuildConfigUtils.isDemo())
        {
            // Demo slides take their title and description through getText, which keeps any
            // styling in the string resources. The image comes from the matching demo_tutorial
            // drawable, and colorPrimary is passed twice so the title and description share one
            // text color.
            addSlide(AppIntroFragment.newInstance(getText(R.string.demo_tutorial_title_s1),
                                                  getText(R.string.demo_tutorial_description_s1),
                                                  R.drawable.demo_tutorial_s1,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getText(R.string.demo_tutorial_title_s2),
                                                  getText(R.string.demo_tutorial_description_s2),
                                                  R.drawable.demo_tutorial_s2,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getText(R.string.demo_tutorial_title_s3),
                                                  getText(R.string.demo_tutorial_description_s3),
                                                  R.drawable.demo_tutorial_s3,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getText(R.string.demo_tutorial_title_s4),
                                                  getText(R.string.demo_tutorial_description_s4),
                                                  R.drawable.demo_tutorial_s4,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getText(R.string.demo_tutorial_title_s5),
                                                  getText(R.string.demo_tutorial_description_s5),
                                                  R.drawable.demo_tutorial_s5,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getText(R.string.demo_tutorial_title_s6),
                                                  getText(R.string.demo_tutorial_description_s6),
                                                  R.drawable.demo_tutorial_s6,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));
        }
        else if (BuildConfigUtils.isPairingCodeFlow())
        {
            // RMA
            if (BuildConfigUtils.isRMA())
            {
                // RMA slides follow the same pattern as the demo deck: styled text from getText,
                // one rma_tutorial drawable per slide, and the same theme text color.
                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s1),
                                                      getText(R.string.rma_tutorial_description_s1),
                                                      R.drawable.rma_tutorial_s1,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s2),
                                                      getText(R.string.rma_tutorial_description_s2),
                                                      R.drawable.rma_tutorial_s2,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s3),
                        getText(R.string.rma_tutorial_description_s3),
                        R.drawable.rma_tutorial_s3,
                        -1,
                        colorPrimary,
                        colorPrimary));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s4),
                        getText(R.string.rma_tutorial_description_s4),
                        R.drawable.rma_tutorial_s4,
                        -1,
                        colorPrimary,
                        colorPrimary));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s5),
                        getText(R.string.rma_tutorial_description_s5),
                        R.drawable.rma_tutorial_s5,
                        -1,
                        colorPrimary,
                        colorPrimary));

                addSlide(AppIntroFragment.newInstance(getText(R.string.rma_tutorial_title_s6),
                        getText(R.string.rma_tutorial_description_s6),
                        R.drawable.rma_tutorial_s6,
                        -1,
                        colorPrimary,
                        colorPrimary));
            }
            else
            {
                // Standard paired users
                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s1),
                                                      getString(R.string.tutorial_description_s1, getString(R.string.app_name)),
                                                      R.drawable.aftersales_tutorial_s1,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));

                // Standard paired slides read their text through getString, which returns plain
                // strings. This lets the first slide's description be formatted with the app name
                // as its argument; the remaining slides use their strings unformatted.
                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s2),
                                                      getString(R.string.tutorial_description_s2),
                                                      R.drawable.aftersales_tutorial_s2,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s3),
                                                      getString(R.string.tutorial_description_s3),
                                                      R.drawable.aftersales_tutorial_s3,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s4),
                                                      getString(R.string.tutorial_description_s4),
                                                      R.drawable.aftersales_tutorial_s4,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));

                addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_s5),
                                                      getString(R.string.tutorial_description_s5),
                                                      R.drawable.aftersales_tutorial_s5,
                                                      -1,
                                                      colorPrimary,
                                                      colorPrimary));
            }
        }
        else if (BuildConfigUtils.isConsumer())
        {
            // Consumer slides pass an empty description, so each shows only a title above its
            // image.
            addSlide(AppIntroFragment.newInstance(getString(R.string.consumer_tutorial_title_s1),
                                                  "",
                                                  R.drawable.consumer_tutorial_s1,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getString(R.string.consumer_tutorial_title_s2),
                                                  "",
                                                  R.drawable.consumer_tutorial_s2,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getString(R.string.consumer_tutorial_title_s3),
                                                  "",
                                                  R.drawable.consumer_tutorial_s3,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getString(R.string.consumer_tutorial_title_s4),
                                                  "",
                                                  R.drawable.consumer_tutorial_s4,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

            addSlide(AppIntroFragment.newInstance(getString(R.string.consumer_tutorial_title_s5),
                                                  "",
                                                  R.drawable.consumer_tutorial_s5,
                                                  -1,
                                                  colorPrimary,
                                                  colorPrimary));

        }

        // The bar color is set after the slides are added, using the theme accent resolved at the
        // start of onCreate.
        setBarColor(colorAccent);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        super.onSkipPressed(currentFragment);

        // Finishing after the library's skip handling closes the tutorial straight away and
        // returns to whatever started it.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);

        // Done ends the tutorial the same way skip does, so both exits leave the activity.
        finish();
    }
}

/*
 * ViewPager page transformer that moves the child views of each visible page against the page's
 * own slide, each at a different rate, to give a parallax effect.
 */
package com.raltevex.recell.device.android.cellmd.gui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raltevex.recell.device.android.cellmd.R;

public class ParallaxPageTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View page, float position)
    {
        int pageWidth = page.getWidth();
        float translateXValue = pageWidth * position;

        // only pages that are at least partly visible are moved
        if (position >= -1 && position <= 1) {
            ViewGroup frame = (ViewGroup) page.findViewById(R.id.frame);
            // Counteract the default slide transition
            for (int i = 0; i <frame.getChildCount() - 1; i++) {
                View view = frame.getChildAt(i);
                // Child 0 is moved by a tenth of the page offset, child 1 by half and child 2 by a
                // quarter. For example, width 1000 at position 0.5 gives an offset of 500, so
                // child 0 moves by -50 and child 1 by -250. The last child is never moved.
                float multiplier = (i == 0) ? 5 : i;
                if (view != null)
                    view.setTranslationX(-(translateXValue / (multiplier * 2)));
            }
        }
    }
}

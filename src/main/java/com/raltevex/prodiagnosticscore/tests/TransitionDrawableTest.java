/*
 * Provides the base for tests whose details panel crossfades between several images. Subclasses
 * supply image paths through setDetailImages, which notifies observers only when the list changes.
 * The activity pulls scaled drawables from getDetailImages. Both methods synchronize on the test,
 * so the path array cannot be swapped while it is being turned into drawables.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.TestStateObserver;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.utils.DrawableUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.TransitionDrawableTestActivity;

/**
 * This is an abstract class. In init() a given implementation of it can define
 * what images are given to the TransitionDrawableTestActivity for crossfading.
 */

public abstract class TransitionDrawableTest extends Test {
    /**
     * getTransitionSpeed returns this crossfade duration, in milliseconds, unless a subclass
     * overrides it.
     */
    public static final int DEFAULT_TRANSITION_SPEED = 2000;

    private String[] detailImagePaths;

    @Override
    public void init() {
        super.init();
        // Starting with an empty array means the first non-empty set counts as a change, and
        // getDetailImages returns an empty result until then.
        detailImagePaths = new String[0];
    }


    /**
     * imagesPaths and each of its elements must be non-null. Arrays of equal length are compared
     * element by element, and a length difference alone triggers an update.
     */
    public synchronized void setDetailImages(String[] imagesPaths) {
        boolean updateNeeded = false;

        // first, check if the new set of images is different from the existing
        // one
        if (imagesPaths.length == detailImagePaths.length) {
            for (int i = 0; i < detailImagePaths.length; i++) {
                if (!imagesPaths[i].equals(detailImagePaths[i])) {
                    updateNeeded = true;
                    break;
                }
            }

        } else {
            updateNeeded = true;
        }

        if (updateNeeded == true) {
            // The caller's array is stored by reference, and each registered observer is then told
            // to refresh its details image.
            this.detailImagePaths = imagesPaths;

            for (TestStateObserver observer : getObservers()) {
                observer.updateDetailsImage(this);
            }

        }
    }

    public synchronized Drawable[] getDetailImages() {

        Drawable[] ret = new Drawable[detailImagePaths.length];
        DeviceDescriptor devDesc = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        Resources res = getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Leaves a 40-pixel margin, e.g. a 1080-pixel-wide screen gives images scaled to 1040
        // pixels wide.
        int desiredWidth = screenWidth - 40;

        for (int i = 0; i < detailImagePaths.length; ++i) {
            // Each call loads every image again from the descriptor and resizes it; nothing is
            // cached between calls.
            Drawable drawable = devDesc.getFileDrawable(detailImagePaths[i]);
            ret[i] = DrawableUtils.resizeDrawableToSetWidth(drawable, desiredWidth);
        }
        return ret;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return TransitionDrawableTestActivity.class;
    }

    public int getTransitionSpeed() {
        return DEFAULT_TRANSITION_SPEED; // millis
    }

}

package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.ProgressBarTestActivity;

/**
 * Base class of tests which display progress by updating a ProgressBar.
 *
 */
public abstract class ProgressBarTest extends Test {

    /**
     * Only one listener is held at a time. Null means progress updates are dropped.
     */
    private ProgressBarTestListener progressBarListener = null;

    /**
     * Initialize this Test. This is executed once during initialization of ProDiagnostics
     */
    @Override
    public void init() {
        super.init();
    }

    /**
     * Listener interface passed between the Test and the TestActivity.
     */
    public interface ProgressBarTestListener {
        void updateProgress(int value);
    }

    /**
     * Sets the listener for this test. Only one listener is supported.
     *
     * @param listener listener
     */
    public void setProgressBarListener(ProgressBarTestListener listener) {
        progressBarListener = listener;
    }

    /**
     * To be called by Activity clients of this Test when the
     * listener should not be used any more. If another listener
     * has been set since the specified one was set, then nothing
     * is done.
     *
     * @param listener the listener to be cleared
     */
    public void clearProgressBarListener(ProgressBarTestListener listener) {
        // The check is by reference, so an Activity that was replaced cannot clear the listener of
        // the newer one.
        if (progressBarListener == listener) {
            progressBarListener = null;
        }
    }

    /**
     * Returns the Activity that will show the progress bar.
     *
     * @return activity class for this progress bar test
     */
    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return ProgressBarTestActivity.class;
    }

    /**
     * Updates the progress bar held by the TestActivity.
     *
     * @param progress progress
     */
    public void updateProgress(int progress) {
        // Progress reported before a listener is set, or after it is cleared, is lost rather than
        // queued.
        if (progressBarListener != null) {
            progressBarListener.updateProgress(progress);
        }
    }
}

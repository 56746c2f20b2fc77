/*
 * Base for audio loopback tests. Subclasses supply parameter strings that setup sends to
 * AudioManager.setParameters before the framework setup runs, and that teardown reverses with the
 * off strings. The test records PASS in its first run state and schedules no further state.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.media.AudioManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.visualcontrol.LoopbackTestActivity;

public abstract class LoopbackTest extends Test
{
    private AudioManager audioManager;

    @Override
    public void init()
    {
        super.init();
        setDescription(R.string.loopback_test_description);
    }

    @Override
    public void setup()
    {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
        {
            audioManager.setParameters(getOnParameters());
        }
        super.setup();
    }

    /**
     * Sends the off parameters and abandons audio focus. Both are skipped when setup obtained no
     * AudioManager.
     */
    @Override
    public void teardown()
    {
        if (audioManager != null)
        {
            audioManager.setParameters(getOffParameters());
            audioManager.abandonAudioFocus(null);
        }
    }

    @Override
    public Class<? extends TestActivity> getActivityClass()
    {
        return LoopbackTestActivity.class;
    }

    @Override
    public TestState getFirstRunState()
    {
        setSystemResult(TestResult.TestExecutionResult.PASS);
        return null;
    }

    public AudioManager getAudioManager()
    {
        return this.audioManager;
    }

    @Override
    public boolean doesRunInBackground()
    {
        return true;
    }

    public abstract String getOffParameters();

    public abstract String getOnParameters();

    @Override
    public TestState getPreconditionState()
    {
        return null;
    }

}//Loopback Test

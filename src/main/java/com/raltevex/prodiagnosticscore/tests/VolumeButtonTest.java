/*
 * Shared base for volume key tests. setup mutes the ring stream and teardown unmutes it, and
 * onKeyDown and onKeyUp return true only for the volume up and down keys. waitHeadsetUnplug polls
 * every 250 while a wired headset is connected, showing unplug guidance. Once the headset is out
 * it restores the subclass description through setTestDescription and moves to updateKeyPress.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;

public abstract class VolumeButtonTest extends ButtonTest {

    /**
     * Obtained in setup and cleared in teardown; waitHeadsetUnplug dereferences it without a null
     * check, so setup must have obtained it first.
     */
    private AudioManager audioManager;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setup() {
        super.setup();

        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            // The ring stream is muted for the length of the test, and teardown reverses it.
            audioManager.setStreamMute(AudioManager.STREAM_RING, true); //Mute sound for test
        } else {
            logger.log(Logger.Level.ERROR, "Audio manager is null");
        }
    }

    @Override
    public void teardown() {
        if(audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            // Cleared after unmuting so a second teardown call does nothing.
            audioManager = null;
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.VOLUME_BUTTON;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Both volume keys are matched regardless of which key a subclass tests through
        // getKeyCode; onKeyUp uses the same rule.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * Empty by default; subclasses override it to restore their own description and panel once the
     * headset has been removed.
     */
    public void setTestDescription() {};

    public TestState waitHeadsetUnplug() {

        if (audioManager.isWiredHeadsetOn()) {

            DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

            setDescription(R.string.headset_unplug_test_description);

            // Positions other than TOP and BOTTOM leave the current panel image in place.
            switch (deviceDescriptor.getHeadsetPosition()) {
                case TOP:
                    setDetailsImage("images/test_panels/headset_unplug_test.png");
                    break;
                case BOTTOM:
                    setDetailsImage("images/test_panels/headset_unplug_test_bottom.png");
                    break;
            }

            // Results are cleared while the test waits for the headset to be removed.
            setResults("");
            return new TimerTestState(this, "WAIT_HEADSET_UNPLUG", "waitHeadsetUnplug", 250);
        }

        setTestDescription();
        // With no wired headset, the subclass description is restored and key-press polling
        // resumes on a 250 timer.
        return new TimerTestState(this, "UPDATE_KEY_PRESS", "updateKeyPress", 250);
    }
}

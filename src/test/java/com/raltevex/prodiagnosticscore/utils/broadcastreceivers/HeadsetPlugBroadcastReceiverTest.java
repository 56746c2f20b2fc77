/*
 * Drives HeadsetPlugBroadcastReceiver through real broadcasts on the Robolectric application. The
 * receiver is registered with its own intent filter, and the main looper is idled to deliver the
 * queued broadcasts. The test then reads the receiver's headset and microphone flags and the
 * states its listener collected in order.
 */
package com.raltevex.prodiagnosticscore.utils.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.raltevex.prodiagnosticscore.TestEnvironment;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugBroadcastReceiverTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * Builds the headset plug intent with the "state" and "microphone" int extras the receiver
     * reads.
     */
    private static Intent plug(int state, int microphone) {
        return new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone);
    }

    @Test
    public void registeredReceiverFollowsHeadsetBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        HeadsetPlugBroadcastReceiver receiver = new HeadsetPlugBroadcastReceiver();
        List<Boolean> states = new ArrayList<>();
        // Collects every state the listener is told, in delivery order.
        receiver.setHeadsetPlugListener(states::add);
        app.registerReceiver(receiver, receiver.getIntentFilter());

        app.sendBroadcast(plug(1, 1));
        // Broadcasts are queued on the main looper and reach the receiver only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiver.isHeadsetConnected());
        assertTrue(receiver.isMicrophoneSupported());

        // an unknown state leaves the flag; the listener still hears the current state
        app.sendBroadcast(plug(2, 0));
        // Sent before the idle, so both broadcasts are delivered in one batch, in sending order.
        app.sendBroadcast(plug(0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(receiver.isHeadsetConnected());
        assertFalse(receiver.isMicrophoneSupported());
        // plug(1,1) adds true, the unknown state 2 adds the still-set true, plug(0,0) adds false.
        assertEquals(List.of(true, true, false), states);
    }
}

/*
 * Tracks headset plug events, keeping connected and microphone flags and passing the connected
 * state to one optional HeadsetPlugListener. onReceive updates the flags from the intent's state
 * and microphone extras, and getIntentFilter supplies the filter to register the receiver with.
 */
package com.raltevex.prodiagnosticscore.utils.broadcastreceivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetPlugBroadcastReceiver extends BroadcastReceiverBase {
    public interface HeadsetPlugListener
    {
        void onHeadsetPlug(boolean status);
    }

    private boolean headsetConnected;
    private boolean microphoneSupported;
    private HeadsetPlugListener headsetPlugListener;

    public boolean isHeadsetConnected()
    {
        return this.headsetConnected;
    }

    public boolean isMicrophoneSupported()
    {
        return this.microphoneSupported;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG))
        {
            // A missing state extra reads as 0, so it is treated as unplugged.
            int value = intent.getIntExtra("state", 0);

            // Only a 0 or 1 that differs from the stored flag changes it; any other value leaves
            // it as is, e.g. state 2 while connected keeps true.
            if (headsetConnected && value == 0) {
                // the headset has been unplugged
                headsetConnected = false;
            } else if (!headsetConnected && value == 1) {
                // the headset has been plugged
                headsetConnected = true;
            }

            // The listener is called on every headset-plug broadcast, even when the flag did not
            // change.
            if (headsetPlugListener != null)
            {
                headsetPlugListener.onHeadsetPlug(headsetConnected);
            }

            // Set after the listener call, so a listener reading isMicrophoneSupported sees the
            // previous broadcast's value; a missing extra gives false.
            microphoneSupported = (intent.getIntExtra("microphone", -1) == 1);

        }


    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
    }

    public HeadsetPlugListener getHeadsetPlugListener() {
        return headsetPlugListener;
    }

    public void setHeadsetPlugListener(HeadsetPlugListener headsetPlugListener) {
        this.headsetPlugListener = headsetPlugListener;
    }
}

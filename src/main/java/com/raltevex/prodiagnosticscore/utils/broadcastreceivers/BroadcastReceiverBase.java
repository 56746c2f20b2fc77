/*
 * Abstract broadcast receiver that supplies its own IntentFilter and passes named property-change
 * notifications to registered listeners. Subclasses call notifyBroadcastReceiverPropertyChanged
 * when tracked state changes, and each listener gets the receiver itself plus the property name.
 */
package com.raltevex.prodiagnosticscore.utils.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class BroadcastReceiverBase extends BroadcastReceiver {

    private List<BroadcastReceiverListener> listeners = new ArrayList<BroadcastReceiverListener>();
    public abstract IntentFilter getIntentFilter();
    public void addListener(BroadcastReceiverListener listener)
    {
        // Duplicate registrations are ignored, so each listener is notified once per change.
        if (listeners.contains(listener) == false)
        {
            listeners.add(listener);
        }
    }

    protected void notifyBroadcastReceiverPropertyChanged(String propertyName)
    {
        for(BroadcastReceiverListener listener : listeners)
        {
            listener.broadcastReceiverPropertyChanged(this, propertyName);
        }
    }

}

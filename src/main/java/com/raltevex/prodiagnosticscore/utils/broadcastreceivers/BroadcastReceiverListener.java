/*
 * Callback telling a listener which receiver changed and which property changed.
 */
package com.raltevex.prodiagnosticscore.utils.broadcastreceivers;

public interface BroadcastReceiverListener {
    void broadcastReceiverPropertyChanged(BroadcastReceiverBase broadcastReceiver, String propertyName);
}

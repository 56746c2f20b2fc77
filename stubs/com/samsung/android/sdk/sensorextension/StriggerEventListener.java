// Stand-in for the Samsung Mobile SDK sensor extension (not served by any registry).
package com.samsung.android.sdk.sensorextension;

public interface StriggerEventListener {

    void onTrigger(SsensorEvent event);
}

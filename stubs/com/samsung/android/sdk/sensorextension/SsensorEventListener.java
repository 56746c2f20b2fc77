// Stand-in for the Samsung Mobile SDK sensor extension (not served by any registry).
package com.samsung.android.sdk.sensorextension;

public interface SsensorEventListener {

    void OnSensorChanged(SsensorEvent event);

    void OnAccuracyChanged(Ssensor sensor, int accuracy);
}

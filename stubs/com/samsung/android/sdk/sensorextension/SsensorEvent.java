// Stand-in for the Samsung Mobile SDK sensor extension (not served by any registry): the values of one reading.
package com.samsung.android.sdk.sensorextension;

public class SsensorEvent {

    public final float[] values;

    SsensorEvent(float[] values) {
        this.values = values;
    }
}

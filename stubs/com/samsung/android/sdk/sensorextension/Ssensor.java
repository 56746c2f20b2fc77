// Stand-in for the Samsung Mobile SDK sensor extension (not served by any registry). An extension sensor of type N
// (1 UV, 2 heart-rate IR LED, 3 heart-rate red LED) is the Android vendor sensor of type
// Sensor.TYPE_DEVICE_PRIVATE_BASE + N, read through SensorManager.
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;

public class Ssensor {

    private final Sensor sensor;

    Ssensor(Sensor sensor) {
        this.sensor = sensor;
    }

    Sensor getSensor() {
        return sensor;
    }

    static int toAndroidType(int type) {
        return Sensor.TYPE_DEVICE_PRIVATE_BASE + type;
    }
}

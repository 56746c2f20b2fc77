// Stand-in for the Samsung Mobile SDK sensor extension (not served by any registry). A feature is enabled when
// SensorManager has the vendor sensor that stands for it (see Ssensor).
package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.SensorManager;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SsensorExtension {

    private SensorManager sensorManager;

    public void initialize(Context context) throws SsdkUnsupportedException {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            throw new SsdkUnsupportedException("This device has no sensor service", 0);
        }
    }

    public boolean isFeatureEnabled(int type) {
        return sensorManager != null && sensorManager.getDefaultSensor(Ssensor.toAndroidType(type)) != null;
    }
}

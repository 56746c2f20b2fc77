// Stand-in for the Samsung Mobile SDK sensor extension manager (not served by any registry): it reads the vendor
// sensors that stand for the extension's sensors (see Ssensor) through Android's SensorManager.
package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Each SsensorEventListener is wrapped in an Android SensorEventListener kept in a map under that
 * listener, so unregisterListener can find the wrapper again; the extension argument is ignored,
 * and requestTriggerSensor's wrapper unregisters itself on its first reading.
 */
public class SsensorManager {

    private final SensorManager sensorManager;
    private final Map<SsensorEventListener, SensorEventListener> listeners = new HashMap<>();

    public SsensorManager(Context context, SsensorExtension extension) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public Ssensor getDefaultSensor(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(Ssensor.toAndroidType(type));
        return sensor == null ? null : new Ssensor(sensor);
    }

    public boolean registerListener(final SsensorEventListener listener, final Ssensor sensor, int rate) {
        SensorEventListener androidListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.OnSensorChanged(new SsensorEvent(event.values));
            }

            @Override
            public void onAccuracyChanged(Sensor androidSensor, int accuracy) {
                listener.OnAccuracyChanged(sensor, accuracy);
            }
        };
        listeners.put(listener, androidListener);
        return sensorManager.registerListener(androidListener, sensor.getSensor(), rate);
    }

    public void unregisterListener(SsensorEventListener listener, Ssensor sensor) {
        SensorEventListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            sensorManager.unregisterListener(androidListener, sensor.getSensor());
        }
    }

    /**
     * Hands the sensor's next reading to the listener once.
     */
    public boolean requestTriggerSensor(final StriggerEventListener listener, Ssensor sensor) {
        return sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                sensorManager.unregisterListener(this);
                listener.onTrigger(new SsensorEvent(event.values));
            }

            @Override
            public void onAccuracyChanged(Sensor androidSensor, int accuracy) {
            }
        }, sensor.getSensor(), SensorManager.SENSOR_DELAY_NORMAL);
    }
}

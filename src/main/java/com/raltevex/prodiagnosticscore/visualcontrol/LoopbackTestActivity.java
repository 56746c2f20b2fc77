/*
 * Runs a microphone loopback test screen. While in the foreground it switches loopback on with
 * audio parameters supplied by the LoopbackTest and listens to the proximity sensor; on pause it
 * switches loopback off, abandons audio focus and unregisters the sensor. A near reading disables
 * the test's controls and any other reading enables them. The description is filled with the
 * microphone position and output for the main, secondary or tertiary test kind.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.tests.LoopbackTest;
import com.raltevex.prodiagnosticscore.tests.MainMicrophoneLoopbackTest;
import com.raltevex.prodiagnosticscore.tests.SecondaryMicrophoneLoopbackTest;
import com.raltevex.prodiagnosticscore.tests.TertiaryMicrophoneLoopbackTest;

public class LoopbackTestActivity extends BasicTestActivity implements SensorEventListener {

    /**
     * Sensor manager instance that handles the proximity sensor
     */
    private SensorManager sensorManager;

    /**
     * LoopbackTest instance that handles this activity
     */
    private LoopbackTest loopbackTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The test must be a LoopbackTest, since onResume and onPause use it for the loopback
        // parameters.
        loopbackTest = (LoopbackTest) getTest();
    }

    @Override
    public void onResume() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor != null) {
                // Without a proximity sensor nothing is registered and the controls are never
                // toggled.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        // Enable sound loopback
        AudioManager audioManager = loopbackTest.getAudioManager();
        if (audioManager != null) {
            audioManager.setParameters(loopbackTest.getOnParameters());
        }

        // Loopback and the sensor are set up before the parent's onResume runs.
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregister proximity sensor if necessary
        if (sensorManager != null) {
            // Removes this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }

        // Disable sound loopback
        AudioManager audioManager = loopbackTest.getAudioManager();
        if (audioManager != null) {
            audioManager.setParameters(loopbackTest.getOffParameters());
            audioManager.abandonAudioFocus(null);
        }
        super.onPause();
    }

    @Override
    public void updateDescription(final Test test) {
        // Fill the description with the microphone positions from the device descriptor
        final DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (test.getDescription() != null) {
                    // For any other test type the text stays empty, so an empty description is
                    // shown.
                    String description = "";
                    if (test instanceof MainMicrophoneLoopbackTest) {
                        description = String.format(test.getDescription(),
                                getString(deviceDescriptor.getMainMicrophonePosition()), getString(R.string.receiver_speaker));
                    } else if (test instanceof SecondaryMicrophoneLoopbackTest) {
                        description = String.format(test.getDescription(),
                                getString(deviceDescriptor.getSecondaryMicrophonePosition()),
                                getString(R.string.loudspeaker));
                    } else if (test instanceof TertiaryMicrophoneLoopbackTest) {
                        // Unlike the other two cases, the output here is inserted as the
                        // descriptor's value directly, not looked up as a string resource.
                        description = String.format(test.getDescription(),
                                getString(deviceDescriptor.getTertiaryMicrophonePosition()),
                                deviceDescriptor.getTertiaryMicrophoneLoopbackOutput());
                    }
                    // Set the description to the corresponding TextView
                    descriptionTextView.setText(Html.fromHtml(description));
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // The first value is the distance; a reading of exactly 0 counts as covered and
            // disables the controls, any other value enables them.
            if (sensorEvent.values[0] == 0) {
                getTest().setControlsEnabled(false);
            } else {
                getTest().setControlsEnabled(true);
            }
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

/*
 * Runs the main microphone loopback test against Robolectric's audio and sensor shadows and checks
 * the loopback audio parameter and the pass button. A custom AudioManager shadow adds a trailing
 * ';' to parameter strings that lack one before passing them to Robolectric's shadow. The single
 * test adds a proximity sensor, starts the test from the chooser, waits for PASS and expects
 * loopback to be "rcv_on". A proximity reading of 0 disables the pass button and 5 enables it
 * again. Pausing the screen sets loopback to "rcv_off".
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackTestTest.DeviceAudioParameters.class)
public class LoopbackTestTest {

    /**
     * Robolectric wants audio parameters to end with a ';', which a device's audio system does not:
     * the descriptors' parameters, such as "factory_test_loopback=off", have none.
     */
    @Implements(AudioManager.class)
    public static class DeviceAudioParameters extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // Strings that already end in ';' pass through unchanged, so the separator is never
            // doubled. For example, "factory_test_loopback=off" becomes
            // "factory_test_loopback=off;".
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void switchesTheLoopbackOnPassesAndLetsTheEarOnTheProximitySensorLockTheControls() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        // The proximity sensor is added before the test is created and started, so it is there
        // from the start.
        sensors.addSensor(proximity);
        Test test = AudioTestSupport.create("MainMicrophoneLoopbackTest");
        ActivityController<? extends Activity> screen = AudioTestSupport.startFromChooser(test);
        Activity activity = screen.get();

        // Waits up to 3000 for PASS before the parameter is read.
        AudioTestSupport.runUntil(test, TestExecutionResult.PASS, 3000);
        ShadowAudioManager audio = shadowOf(audioManager);
        assertEquals("rcv_on", audio.getParameter("loopback"));

        // A reading of 0 is near, as when the phone is held against the ear.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0}).build());
        AudioTestSupport.runUntil(() -> !activity.findViewById(R.id.passButton).isEnabled(), 2000);
        // A reading of 5 is far again and must re-enable the button.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {5}).build());
        AudioTestSupport.runUntil(() -> activity.findViewById(R.id.passButton).isEnabled(), 2000);

        // Pausing the screen must switch the loopback route off.
        screen.pause();
        assertEquals("rcv_off", audio.getParameter("loopback"));
    }
}

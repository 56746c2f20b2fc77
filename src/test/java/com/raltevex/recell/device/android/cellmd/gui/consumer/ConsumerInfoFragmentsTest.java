/*
 * Hosts ConsumerDeviceInfoFragment and ConsumerIntegrationFragment in a bare FragmentActivity, as
 * a pager would host them. It feeds them battery broadcasts, telephony, Bluetooth and
 * pressure-sensor state through Robolectric shadows. Each device-info item has a title, a
 * description and a status image. The text helper reads one text view of an item, and the status
 * helper gives the resource id that the status drawable was made from, so it can be compared with
 * R.drawable ids.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.recell.device.android.cellmd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSensor;

/** The two pages that the app does not show, hosted as a pager would host them. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerInfoFragmentsTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoShowsTheBatteryConnectionsAndPressure() {
        // Level 3 on scale 4 is shown as 75 percent (3 / 4 × 100), with a warning status; the
        // health sent is overheat.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 3)
                .putExtra(BatteryManager.EXTRA_SCALE, 4).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        // A SIM operator code is set, so the network item shows an operator name and passes.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("310260");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The barometer is added before the page is hosted, so the fragment finds it when it looks
        // up the sensors.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);

        View page = host(ConsumerDeviceInfoFragment.newInstance(1));
        assertEquals("Battery level: 75%", text(page, R.id.powerItem, R.id.titleTextView));
        assertEquals(R.drawable.status_warning, status(page, R.id.powerItem));
        assertEquals("T-Mobile", text(page, R.id.networkItem, R.id.descriptionTextView));
        assertEquals(R.drawable.status_pass, status(page, R.id.networkItem));
        // Bluetooth is not turned on in this test, so its item reads Off and shows a warning.
        assertEquals("Off", text(page, R.id.bluetoothItem, R.id.descriptionTextView));
        assertEquals(R.drawable.status_warning, status(page, R.id.bluetoothItem));

        // The event arrives after the page is shown, so the pressure row is updated by the
        // listener, not at creation.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                .setValues(new float[] {1013.25f}).setTimestamp(1).build());
        // The expected text is formatted the same way, with one decimal in the default locale.
        assertEquals(String.format("%.1f hPa", 1013.25f), text(page, R.id.pressureSensorItem, R.id.descriptionTextView));
        assertEquals(R.drawable.status_pass, status(page, R.id.pressureSensorItem));
    }

    @Test
    public void deviceInfoShowsBluetoothOffOnAPhoneWithoutIt() {
        // Without Bluetooth support the item still reads Off, the same as an adapter that is
        // turned off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // The level is 1 of scale 1, with no health extra, just enough for a battery reading.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 1)
                .putExtra(BatteryManager.EXTRA_SCALE, 1));
        // An empty operator name checks that the page is built with no network name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");

        View page = host(ConsumerDeviceInfoFragment.newInstance(1));
        assertEquals("Off", text(page, R.id.bluetoothItem, R.id.descriptionTextView));
    }

    @Test
    public void integrationShowsItsBundledPage() {
        WebView page = (WebView) host(ConsumerIntegrationFragment.newInstance(2));
        // The web view's last loaded URL is the fragment's bundled path constant.
        assertEquals(ConsumerIntegrationFragment.PATH_TO_INTEGRATION, shadowOf(page).getLastLoadedUrl());
    }

    private static View host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static String text(View page, int item, int id) {
        return ((TextView) page.findViewById(item).findViewById(id)).getText().toString();
    }

    private static int status(View page, int item) {
        ImageView image = page.findViewById(item).findViewById(R.id.statusImageView);
        // The drawable's source resource id identifies the status icon, whichever image it is.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}

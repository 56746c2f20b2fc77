/*
 * Shows the aftersales home screen: a label with the device's manufacturer, model number and
 * storage capacity, two icons that show whether Wi-Fi and Bluetooth are on, and a button that
 * opens the automatic testing screen. For example, manufacturer "Acme", model "X1" and capacity 64
 * give the label "Acme X1 64GB". onCreate loads the views and wires the click handlers.
 * onWindowFocusChanged recolours the icons from the live radio state, so when the user comes back
 * from a settings screen opened by an icon, that icon reflects any change. The mode-settings menu
 * item is hidden on this screen.
 */
package com.raltevex.recell.device.android.cellmd.gui.aftersales;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.utils.StorageUtils;
import com.raltevex.recell.device.android.cellmd.R;

public class AftersalesHomeActivity extends BasicAftersalesActivity {

    private Button startButton;

    private TextView phoneModelTextView;
    private ImageView wifiImageView;
    private ImageView bluetoothImageView;

    private DeviceDescriptor deviceDescriptor;

    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersales_home);

        // Wifi manager and Bluetooth adapter used for wifi and bt status info
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getDefaultAdapter returns null on hardware without Bluetooth, so this field may be null;
        // onWindowFocusChanged treats null as off.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Loading buttons
        startButton = (AppCompatButton) findViewById(R.id.startButton);

        // Loading labels
        phoneModelTextView = (TextView) findViewById(R.id.phoneModelTextView);

        // Loading images
        wifiImageView = (ImageView) findViewById(R.id.wifiImageView);
        bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImageView);

        // Getting device descriptor
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        // Setting info labels
        phoneModelTextView.setText(deviceDescriptor.getDeviceManufacturer() + " " + deviceDescriptor.getModelNumber()+" "+StorageUtils.getStorageCapacity() + "GB");

        // Setting onClick listeners
        wifiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings over this screen; the focus change on return
                // recolours the icon.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        bluetoothImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the testing screen on top of this one, so this screen stays in the back
                // stack.
                Intent i = new Intent(AftersalesHomeActivity.this, AftersalesAutoTestingActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs when focus is gained and when it is lost; either way both colours are recomputed
        // from the current adapter state rather than from any stored flag.
        super.onWindowFocusChanged(hasFocus);

        // Icons turn green when the state is enabled, gray otherwise
        if (wifiManager.isWifiEnabled()) {
            // SRC_ATOP paints the colour only over the drawable's opaque pixels, so the icon's
            // shape is kept.
            wifiImageView.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP);
        } else {
            wifiImageView.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_ATOP);
        }
        // Checking null first avoids calling isEnabled on a device without Bluetooth; such a
        // device gets the gray icon.
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            bluetoothImageView.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP);
        } else {
            bluetoothImageView.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Modes settings is not accessible in the home.
        menu.findItem(R.id.aftersalesModeSettingsHome).setVisible(false);
        // The result of the superclass call is returned, so it still decides whether the menu is
        // shown.
        return super.onPrepareOptionsMenu(menu);
    }
}

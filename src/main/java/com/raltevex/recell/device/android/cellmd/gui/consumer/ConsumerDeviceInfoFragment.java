/*
 * Shows a live status page for the device: model and OS version, battery level and health,
 * carrier, Wi-Fi network, Bluetooth, location services, storage use and air pressure, each row
 * with a pass or warning icon. onCreate gets the descriptor and system services and asks for
 * READ_PHONE_STATE. onCreateView binds the row views, and onResume, which runs after it, refreshes
 * every row once and starts the pressure sensor. Sensor readings then keep updating the pressure
 * row until onPause stops the listener.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.tests.BatteryHealthTest;
import com.raltevex.prodiagnosticscore.utils.SIMUtils;
import com.raltevex.prodiagnosticscore.utils.StorageUtils;
import com.raltevex.recell.device.android.cellmd.R;

public class ConsumerDeviceInfoFragment extends Fragment implements SensorEventListener {

	public static final String ARG_PAGE = "ARG_PAGE";
	private TextView generalTitleView;
	private TextView generalDescriptionView;
	private TextView powerTitleView;
	private TextView powerDescriptionView;
	private TextView networkDescriptionView;
	private TextView wifiDescriptionView;
	private TextView bluetoothDescriptionView;
	private TextView locationDescriptionView;
	private TextView storageDescriptionView;
	private ProgressBar storageProgressBar;
	private TextView usedStorageTextView;
	private TextView availableStorageTextView;
	private TextView pressureDescriptionView;
	private ImageView powerStatusImage;
	private ImageView networkStatusImage;
	private ImageView wifiStatusImage;
	private ImageView bluetoothStatusImage;
	private ImageView locationStatusImage;
	private ImageView storageStatusImage;
	private ImageView pressureStatusImage;
	/**
	 * Taken from the shared DeviceDescriptorManager instance in onCreate and read by
	 * updateDeviceInfo to build the title "manufacturer model".
	 */
	private DeviceDescriptor deviceDescriptor;
	private WifiManager wifiManager;
	/**
	 * BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth, so
	 * updateConnectivity checks for null before using it.
	 */
	private BluetoothAdapter bluetoothAdapter;
	private LocationManager locationManager;
	private SensorManager sensorManager;

	/**
	 * Stores the page index in the argument Bundle, so the framework keeps it when it re-creates
	 * the fragment.
	 */
	public static ConsumerDeviceInfoFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		ConsumerDeviceInfoFragment fragment = new ConsumerDeviceInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceDescriptorManager deviceDescriptorManager = DeviceDescriptorManager.getInstance();
		deviceDescriptor = deviceDescriptorManager.getDeviceDescriptor();
		wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The permission dialog answers asynchronously with request code 1, so the first onResume
		// can run before the user has replied.
		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_PHONE_STATE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.READ_PHONE_STATE},
					1);
		}
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every view these methods touch is bound in onCreateView, which the fragment lifecycle
		// runs before onResume. Refreshing on each resume shows changes the user made elsewhere,
		// such as turning Bluetooth on.
		updateDeviceInfo();
		updateBattery();
		updateConnectivity();
		updateStorage();
		// Devices without a barometer return null here; then no listener is registered and the
		// pressure row keeps the layout's default text and icon.
		Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (pressureSensor != null) {
			sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes this listener from every sensor it was registered for, pairing with the
		// registration in onResume so no readings reach the views while the fragment is paused.
		sensorManager.unregisterListener(this);
	}

	/**
	 * For a TYPE_PRESSURE sensor the value is in hPa. Any reading at all marks the row as passing.
	 */
	private void updatePressure(float val) {
		pressureDescriptionView.setText(String.format(getString(R.string.device_info_pressure), val));

		pressureStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
	}

	private void updateStorage() {
		int total = StorageUtils.getStorageCapacity();
		float available = StorageUtils.getFreeAvailableSpaceGb();
		// Mixing the int total with the float available gives a float, e.g. total 64 and available
		// 16.0 give used 48.0.
		float used = (total - available);
		storageDescriptionView.setText(String.format(getString(R.string.device_info_storage_total), total));
		usedStorageTextView.setText(String.format(getString(R.string.device_info_storage_used), used));
		// Shows total - used, which equals the available value read above, e.g. 64 - 48.0 = 16.0.
		availableStorageTextView.setText(String.format(getString(R.string.device_info_storage_available), total - used));
		// Float division before truncation: 48.0 / 64 * 100 = 75, and 59.5 / 64 * 100 = 92.97,
		// which truncates to 92.
		int p = (int) (used / total * 100);
		// Before Lollipop the bar gets a drawable from the app's resources instead of the system
		// default.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			storageProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.compat_progress_bar));
		}
		storageProgressBar.setProgress(p);
		// Use of 90 percent or more shows a warning, so the 92 case warns and the 75 case passes.
		if (p >= 90) {
			storageStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_warning));
		} else {
			storageStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
		}
	}

	private void updateConnectivity() {
		String carrier = SIMUtils.getCarrier();
		// A non-empty carrier name counts as a working mobile network; an empty one shows the
		// unknown text and a warning.
		if (!carrier.isEmpty()) {
			networkDescriptionView.setText(carrier);
			networkStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
		} else {
			networkDescriptionView.setText(getString(R.string.sim_card_test_unknown));
			networkStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_warning));
		}
		// Starts empty so that a null WifiInfo falls through to the unknown branch below.
		String SSID = "";
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			// Android wraps SSIDs that decode as UTF-8 in double quotes, e.g. "Home" arrives with
			// its quotes; they are stripped before display.
			SSID = wifiInfo.getSSID().replace("\"", "");
		}
		// Android reports "<unknown ssid>" when there is no connection or the name is hidden from
		// the app, so it is treated like no network.
		if (!SSID.isEmpty() && !SSID.equals("<unknown ssid>")) {
			wifiDescriptionView.setText(SSID);
			wifiStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
		} else {
			wifiDescriptionView.setText(getString(R.string.sim_card_test_unknown));
			wifiStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_warning));
		}
		// A missing adapter is shown the same as Bluetooth turned off.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			bluetoothDescriptionView.setText(R.string.device_info_on);
			bluetoothStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
		} else {
			bluetoothDescriptionView.setText(R.string.device_info_off);
			bluetoothStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_warning));
		}
		// Location counts as on when either the GPS or the network provider is enabled.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationDescriptionView.setText(R.string.device_info_on);
			locationStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
		} else {
			locationDescriptionView.setText(R.string.device_info_off);
			locationStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_warning));
		}
	}

	private void updateBattery() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent;
		// nothing is registered, so nothing has to be unregistered later.
		Intent batteryStatus = getActivity().registerReceiver(null, ifilter);
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Integer arithmetic gives a percentage, e.g. level 45 with scale 100 gives 45, and level
		// 2 with scale 3 gives 200 / 3 = 66.
		int batteryLevel = level * 100 / scale;
		powerTitleView.setText(String.format(getString(R.string.device_info_battery_level), batteryLevel));

		// -1 stands in when the extra is absent. Only BATTERY_HEALTH_GOOD gives a pass icon; every
		// other code, including -1, gives a warning.
		int healthIndex = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		// The String returned here is placed into the health line below.
		String health = BatteryHealthTest.getBatteryHealth(getActivity(), healthIndex);
		powerDescriptionView.setText(String.format(getString(R.string.device_info_battery_health), health));

		if (healthIndex == BatteryManager.BATTERY_HEALTH_GOOD) {
			powerStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_pass));
		} else {
			powerStatusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.status_warning));
		}
	}

	private void updateDeviceInfo() {
		String deviceModel = deviceDescriptor.getDeviceManufacturer() + " " + deviceDescriptor.getModelNumber();
		generalTitleView.setText(deviceModel);
		String version = Build.VERSION.RELEASE;
		generalDescriptionView.setText(String.format(getString(R.string.device_info_os_version), version));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Each row reuses the same item layout with iconImageView, titleTextView,
		// descriptionTextView and statusImageView ids. Because the ids repeat, each lookup is
		// scoped to that row's RelativeLayout.
		View rootView = inflater.inflate(R.layout.fragment_consumer_device_info, container, false);
		// Device info general item
		RelativeLayout generalInfoItem = (RelativeLayout) rootView.findViewById(R.id.generalInfoItem);
		ImageView iconView = (ImageView) generalInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_phone));
		generalTitleView = (TextView) generalInfoItem.findViewById(R.id.titleTextView);
		generalDescriptionView = (TextView) generalInfoItem.findViewById(R.id.descriptionTextView);
		// No fixed title is set for the power row because updateBattery writes the battery level
		// into it.
		RelativeLayout powerInfoItem = (RelativeLayout) rootView.findViewById(R.id.powerItem);
		iconView = (ImageView) powerInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_battery));
		powerTitleView = (TextView) powerInfoItem.findViewById(R.id.titleTextView);
		powerDescriptionView = (TextView) powerInfoItem.findViewById(R.id.descriptionTextView);
		powerStatusImage = (ImageView) powerInfoItem.findViewById(R.id.statusImageView);
		RelativeLayout mobileNetworkInfoItem = (RelativeLayout) rootView.findViewById(R.id.networkItem);
		iconView = (ImageView) mobileNetworkInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_sim));
		TextView titleView = (TextView) mobileNetworkInfoItem.findViewById(R.id.titleTextView);
		titleView.setText(R.string.device_info_mobile_network);
		networkDescriptionView = (TextView) mobileNetworkInfoItem.findViewById(R.id.descriptionTextView);
		networkStatusImage = (ImageView) mobileNetworkInfoItem.findViewById(R.id.statusImageView);
		RelativeLayout wifiInfoItem = (RelativeLayout) rootView.findViewById(R.id.wifiItem);
		iconView = (ImageView) wifiInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_wifi));
		titleView = (TextView) wifiInfoItem.findViewById(R.id.titleTextView);
		titleView.setText(R.string.device_info_wifi_network);
		wifiDescriptionView = (TextView) wifiInfoItem.findViewById(R.id.descriptionTextView);
		wifiStatusImage = (ImageView) wifiInfoItem.findViewById(R.id.statusImageView);
		RelativeLayout bluetoothInfoItem = (RelativeLayout) rootView.findViewById(R.id.bluetoothItem);
		iconView = (ImageView) bluetoothInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_bluetooth));
		titleView = (TextView) bluetoothInfoItem.findViewById(R.id.titleTextView);
		titleView.setText(R.string.device_info_bluetooth);
		bluetoothDescriptionView = (TextView) bluetoothInfoItem.findViewById(R.id.descriptionTextView);
		bluetoothStatusImage = (ImageView) bluetoothInfoItem.findViewById(R.id.statusImageView);
		RelativeLayout locationInfoItem = (RelativeLayout) rootView.findViewById(R.id.locationItem);
		iconView = (ImageView) locationInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_location));
		titleView = (TextView) locationInfoItem.findViewById(R.id.titleTextView);
		titleView.setText(R.string.device_info_location_service);
		locationDescriptionView = (TextView) locationInfoItem.findViewById(R.id.descriptionTextView);
		locationStatusImage = (ImageView) locationInfoItem.findViewById(R.id.statusImageView);
		RelativeLayout storageInfoItem = (RelativeLayout) rootView.findViewById(R.id.storageItem);
		iconView = (ImageView) storageInfoItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_storage));
		titleView = (TextView) storageInfoItem.findViewById(R.id.titleTextView);
		titleView.setText(R.string.device_info_storage);
		storageDescriptionView = (TextView) storageInfoItem.findViewById(R.id.descriptionTextView);
		// The progress bar and the used and available labels are looked up from rootView, not
		// inside the storage row.
		storageProgressBar = (ProgressBar) rootView.findViewById(R.id.storageProgressBar);
		usedStorageTextView = (TextView) rootView.findViewById(R.id.usedStorageTextView);
		availableStorageTextView = (TextView) rootView.findViewById(R.id.availableStorageTextView);
		storageStatusImage = (ImageView) storageInfoItem.findViewById(R.id.statusImageView);
		RelativeLayout pressureItem = (RelativeLayout) rootView.findViewById(R.id.pressureSensorItem);
		iconView = (ImageView) pressureItem.findViewById(R.id.iconImageView);
		iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_pressure_sensor));
		titleView = (TextView) pressureItem.findViewById(R.id.titleTextView);
		titleView.setText(R.string.pressure_sensor_test_label);
		pressureDescriptionView = (TextView) pressureItem.findViewById(R.id.descriptionTextView);
		pressureStatusImage = (ImageView) pressureItem.findViewById(R.id.statusImageView);
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0) {
					for (int result : grantResults) {
					}

				}
				return;
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For the pressure sensor, values[0] holds the reading in hPa.
		updatePressure(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}

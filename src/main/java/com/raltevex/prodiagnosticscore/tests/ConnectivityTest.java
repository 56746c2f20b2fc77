/*
 * Combined Wi-Fi and Bluetooth check that drives a WiFiTest and a BluetoothTest it creates in
 * init, passing setup and teardown through to both. The precondition state polls every 500 ms
 * until both radios report on. The first run state then starts both scans and hands over to
 * displayResults. displayResults rebuilds an HTML summary every 500 ms, sets each sub-test's image
 * state and marks a pass once both result lists hold at least one entry. Registered observers are
 * asked to refresh the details image as the states run.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.TestStateObserver;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.gui.views.ConnectivityImageView;
import com.raltevex.prodiagnosticscore.visualcontrol.ConnectivityTestActivity;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityTest extends Test {

	public WiFiTest wiFiTest;
	public BluetoothTest bluetoothTest;
	/**
	 * Set by the showListOfDevices argument; when true, displayResults appends each Wi-Fi network
	 * name and each Bluetooth device on its own line under the counts.
	 */
	private boolean showDeviceList;

	@Override
	public void init() {
		super.init();

		DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		this.setName(R.string.connectivity_test_label);
		this.setDescription(R.string.connectivity_test_description);
		this.setIconImage(dd.getFileDrawable("images/test_icons/test_icon_wifi.png"));
		this.setThumbnail(dd.getFileDrawable("images/test_icons/test_icon_wifi.png"));

		wiFiTest = new WiFiTest();
		wiFiTest.init();
		bluetoothTest = new BluetoothTest();
		bluetoothTest.init();

		showDeviceList = false;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return ConnectivityTestActivity.class;
	}

	@Override
	public void setup() {
		super.setup();
		wiFiTest.setup();
		bluetoothTest.setup();

		this.notifyObserversOfUpdate();
	}

	@Override
	public void teardown() {
		wiFiTest.teardown();
		bluetoothTest.teardown();
	}

	@Override
	public TestState getPreconditionState() {
		this.notifyObserversOfUpdate();

		this.setResults(this.getContext().getString(R.string.connectivity_test_waiting));
		return new TimerTestState(this, "WAIT_CONNECTIVITY_ON", "waitConnectivityOn", 500);
	}
	
	/**
	 * Returns null once both radios report on, which ends this polling chain; until then it
	 * schedules itself again after 500 ms, with no time limit of its own.
	 */
	public TestState waitConnectivityOn() {
		this.notifyObserversOfUpdate();

		if (wiFiTest.isWifiOn() && bluetoothTest.isBluetoothOn()) {
			return null;
		}
		return new TimerTestState(this, "WAIT_CONNECTIVITY_ON", "waitConnectivityOn", 500);
	}
	
	@Override
	public TestState getFirstRunState() {
		return new TestState(this, "START_SCANNING", "startScanning");
	}
	
	public TestState startScanning() {
		this.notifyObserversOfUpdate();

		this.setResults(this.getContext().getString(R.string.connectivity_test_scanning));
		// Both scans are started together, and their results are collected later by
		// displayResults.
		wiFiTest.startScan();
		bluetoothTest.startScan();
		
		return new TestState(this, "DISPLAY_RESULTS", "displayResults");
	}
		
	public TestState displayResults() {
		StringBuilder builder = new StringBuilder();
		
				
		// Count wifi results.
		if (wiFiTest.isResultsAvailable()) {
			for (ScanResult result : wiFiTest.getScanResults()) {
				wiFiTest.addNetworkName(result.SSID);
			}
			wiFiTest.startScan();
		}
		// Each count is formatted into its string resource, and the pass marker and image state
		// follow from whether that list is empty. For example, 3 networks gives the count 3, " - "
		// and the pass text, with the image set to COMPLETED, while 0 leaves the image WAITING.
		builder.append(String.format(this.getContext().getString(R.string.connectivity_test_wifi_results), wiFiTest.getNetworkNames().size()));
		if (!wiFiTest.getNetworkNames().isEmpty()) {
			wiFiTest.setTestImageState(ConnectivityImageView.TestImageState.COMPLETED);
			builder.append(" - ");
			builder.append(getContext().getString(R.string.pass_html));
		} else wiFiTest.setTestImageState(ConnectivityImageView.TestImageState.WAITING);
		if (showDeviceList) {
			for(String device: wiFiTest.getNetworkNames()) {
				builder.append("<br>").append(device);
			}
		}
		// Count bluetooth results.
		builder.append("<br><br>");
		builder.append(String.format(this.getContext().getString(R.string.connectivity_test_bluetooth_results), bluetoothTest.getDeviceList().size()));
		if (!bluetoothTest.getDeviceList().isEmpty()) {
			bluetoothTest.setTestImageState(ConnectivityImageView.TestImageState.COMPLETED);
			builder.append(" - ");
			builder.append(getContext().getString(R.string.pass_html));
		}
		else bluetoothTest.setTestImageState(ConnectivityImageView.TestImageState.WAITING);
		if (showDeviceList) {
			for(String device: bluetoothTest.getDeviceList()) {
				builder.append("<br>").append(device);
			}
		}

		// A pass is set only when both lists are non-empty; nothing here sets a failure, so
		// otherwise the result is left as it was.
		if (!wiFiTest.getNetworkNames().isEmpty() && !bluetoothTest.getDeviceList().isEmpty()) {
			setSystemResult(TestResult.TestExecutionResult.PASS);
		}
		this.setResults(builder.toString());
		this.notifyObserversOfUpdate();

		// This state never returns null, so the summary is refreshed every 500 ms for as long as
		// the test keeps running.
		return new TimerTestState(this, "DISPLAY_RESULTS", "displayResults", 500);
	}
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.CONNECTIVITY;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public boolean setArgument(Argument argument) {
		// Any other argument name is passed on to the base class.
		if(argument.getName().equals("showListOfDevices")) {
			showDeviceList = Argument.getBooleanValue(argument.getValue());
			return true;
		}

		return super.setArgument(argument);
	}

	@Override
	public boolean doesRunInBackground() {
		return true;
	}
	
	@Override
	public boolean isSubjective() {
		return false;
	}

	/**
	 * Asks every registered observer to refresh this test's details image, which shows the current
	 * image states of the two sub-tests.
	 */
	private void notifyObserversOfUpdate() {
		for(TestStateObserver o:this.getObservers()) {
			o.updateDetailsImage(this);
		}
	}

	@Override
	public List<String> getPermissions() {
		List<String> permissions = new ArrayList<>();

		// Coarse location is requested only on Android 6.0 (API 23) and later, where scan results
		// need a runtime location permission; on older releases the list stays empty.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		return permissions;
	}
}

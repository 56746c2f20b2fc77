/*
 * Runs a repeating background battery check that reads the sticky battery broadcast and several
 * sysfs files, builds an HTML-style report and decides pass or fail. updateBatteryInfo is the only
 * state; each run rebuilds the report through the append helpers, which also store readings in
 * fields and can mark the result FAIL. The thresholds set through setArgument decide which checks
 * are graded, and teardown later copies the stored readings into test info. Consumer builds only
 * grade the health code; other builds also report level, charging state, plug type, temperature,
 * cycle count and capacity.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.SIMUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryHealthTest extends Test
{
	/**
	 * Percent charge from the last non-consumer run; appendCapacity divides by it when it scales
	 * the charge counter.
	 */
	private int batteryLevel;
	/**
	 * Health code from EXTRA_HEALTH, or -1 when the extra is absent; teardown turns it into a
	 * fixed label.
	 */
	private int batteryHealthCode;
	private String chargingState = "";
	/**
	 * Whole degrees Celsius, set only while a temperature threshold is active; teardown records it
	 * only when positive.
	 */
	private int batteryTemperature;
	private int cycleCount;
	/**
	 * Held in the unit chosen by useCelsius; -1 hides the temperature line, and a clamped 0 does
	 * too because appendTemperature needs a positive value.
	 */
	private double temperatureThreshold;
	/**
	 * Full-charge capacity in mAh, after the µAh rescaling in appendCapacity.
	 */
	private int fullChargeCapacity;
	/**
	 * Design capacity in mAh from the device descriptor or the bundled table, or -1 when neither
	 * has it.
	 */
	private int designCapacity;
	private int cycleThreshold;
	private int capacityThreshold;
	private boolean doInternalCheck;
	private boolean useCelsius;
	/**
	 * Counts runs that saw an unknown health code; after four, an unknown code no longer holds
	 * back the report. Nothing in this class resets it.
	 */
	private int retryCount = 0;
	private DeviceDescriptor deviceDescriptor;

	@Override
	public void init()
	{
		super.init();
		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		//set default values for test
		setName(R.string.battery_health_test_label);
		setDescription(R.string.battery_health_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_battery.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_battery.png"));
		setDetailsImage("images/test_panels/battery_test.png");
		// -1 leaves cycle count, capacity and temperature ungraded, because each grading check
		// requires a value above zero.
		cycleThreshold = -1;
		capacityThreshold = -1;
		doInternalCheck = true;
		temperatureThreshold = -1;
		useCelsius = false;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass()
	{
		return BasicTestActivity.class;
	}

	@Override
	public void teardown()
	{
		// Rebuilds test info from the fields left by the last run; the readings that use 0 as not
		// read are added only when positive, so a missing sysfs file leaves its key out.
		getTestInfo().clear();
		addTestInfo("batteryLevel", "int", String.valueOf(batteryLevel));
		addTestInfo("batteryHealth", "String", healthLabel(batteryHealthCode));
		addTestInfo("chargingState", "String", chargingState);
		if(batteryTemperature > 0)
			addTestInfo("batteryTemperature", "int", String.valueOf(batteryTemperature));
		if(cycleCount > 0)
			addTestInfo("batteryCycleCount", "int", String.valueOf(cycleCount));
		if(designCapacity > 0)
			addTestInfo("batteryDesignCapacity", "int", String.valueOf(designCapacity));
		if(fullChargeCapacity > 0)
			addTestInfo("batteryFullChargeCapacity", "int", String.valueOf(fullChargeCapacity));
	}

	@Override
	public boolean setArgument(Argument argument)
	{
		// Known names are consumed here and return true; any other name goes to the base class.
		// Negative thresholds clamp to 0, which disables grading just as the -1 default does.
		if(argument.getName().equals("cycleThreshold"))
		{
			cycleThreshold = Argument.getIntegerValue(argument.getValue());
			if(cycleThreshold < 0) cycleThreshold = 0;
			return true;
		}
		else if(argument.getName().equals("capacityThreshold"))
		{
			capacityThreshold = Argument.getIntegerValue(argument.getValue());
			if(capacityThreshold < 0) capacityThreshold = 0;
			else if(capacityThreshold > 100) capacityThreshold = 100;
			return true;
		}
		else if(argument.getName().equals("doInternalCheck"))
		{
			doInternalCheck = Argument.getBooleanValue(argument.getValue());
			return true;
		}
		else if(argument.getName().equals("temperatureThreshold"))
		{
			// Compared later against the converted reading, so the value must be in Fahrenheit
			// unless useCelsius is set.
			temperatureThreshold = Argument.getIntegerValue(argument.getValue());
			if(temperatureThreshold < 0) temperatureThreshold = 0;
			return true;
		}
		else if(argument.getName().equals("useCelsius"))
		{
			useCelsius = Argument.getBooleanValue(argument.getValue());
			return true;
		}
		else
		{
			return super.setArgument(argument);
		}
	}

	@Override
	public TestState getFirstRunState()
	{
		// The test starts in this state and stays in it, because updateBatteryInfo reschedules
		// itself.
		return new TestState(this, "UPDATE_BATTERY_INFO", "updateBatteryInfo");
	}

	public TestState updateBatteryInfo()
	{
		StringBuilder stringBuilder = new StringBuilder();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
		// registering anything, so each run gets a fresh snapshot.
		Intent batteryStatus = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, intentFilter);

		if(BuildConfigUtils.isConsumer()) {
			appendInternalCheck(stringBuilder, batteryStatus);
		} else {
			appendBatteryLevel(stringBuilder, batteryStatus);

			appendChargingState(stringBuilder, batteryStatus);

			appendPlugStatus(stringBuilder, batteryStatus);

			appendTemperature(stringBuilder, batteryStatus);

			appendCycleCount(stringBuilder);

			// Must run after appendBatteryLevel, because the charge-counter fallback scales by
			// batteryLevel.
			appendCapacity(stringBuilder);

			int batteryHealthStatus = appendInternalCheck(stringBuilder, batteryStatus);

			// While the health code is unknown, up to four extra runs 250 ms apart skip publishing
			// and grading; appendInternalCheck has already published the partial report with a
			// waiting marker. Once retryCount reaches 4, an unknown code falls through and the run
			// passes unless another check failed.
			if (batteryHealthStatus == BatteryManager.BATTERY_HEALTH_UNKNOWN && retryCount < 4) {
				retryCount++;
				return new TimerTestState(this, "UPDATE_BATTERY_INFO", "updateBatteryInfo", 250);
			}
		}
		setResults(stringBuilder.toString());
		// A FAIL is not overwritten here, so once any run marks a failure the test stays failed
		// even if later readings recover.
		if(getSystemResult() != TestResult.TestExecutionResult.FAIL)
		{
			setSystemResult(TestResult.TestExecutionResult.PASS);
		}
		// Always polls again after 250 ms, so the report keeps refreshing while the test runs in
		// the background.
		return new TimerTestState(this, "UPDATE_BATTERY_INFO", "updateBatteryInfo", 250);
	}

	private void appendBatteryLevel( StringBuilder stringBuilder, Intent batteryStatus) {
		//Check actual level
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Integer percentage of the scale; for example, level 45 on scale 50 gives 90.
		batteryLevel = (level * 100)/scale;
		stringBuilder.append(getContext().getString(R.string.battery_health_test_level));
		stringBuilder.append(" ");
		stringBuilder.append(batteryLevel);
		stringBuilder.append("%");
		stringBuilder.append("<br>");

	}

	private void appendChargingState(StringBuilder stringBuilder, Intent batteryStatus) {
		//Check reported status (charging / discharging / full)
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A missing status reads as -1 and maps to the unknown label.
		chargingState = getBatteryCharge(getContext(), status);
		stringBuilder.append(getContext().getString(R.string.battery_health_test_status));
		stringBuilder.append(" ");
		stringBuilder.append(chargingState);
		stringBuilder.append("<br>");
	}

	private void appendPlugStatus(StringBuilder stringBuilder, Intent batteryStatus) {
		//Check plug status
		int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// This flag only matters in the default branch, where it is true just for the value 5,
		// which is labelled non-standard; any other value there, including -1 for a missing extra,
		// is labelled unknown.
		boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == 5;
		stringBuilder.append(getContext().getString(R.string.battery_health_test_plug_status));
		stringBuilder.append(" ");
		switch(plugged)
		{
			case BatteryManager.BATTERY_PLUGGED_AC:
				stringBuilder.append(getContext().getString(R.string.battery_health_test_plug_status_ac));
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				stringBuilder.append(getContext().getString(R.string.battery_health_test_plug_status_usb));
				break;
			default:
				if(usbCharge)
				{
					stringBuilder.append(getContext().getString(R.string.battery_health_test_plug_status_non_standard));
				}
				else
				{
					stringBuilder.append(getContext().getString(R.string.battery_health_test_plug_status_unknown));
				}
				break;
		}
		stringBuilder.append("<br>");

	}

	private void appendTemperature(StringBuilder stringBuilder, Intent batteryStatus) {
		if(temperatureThreshold > 0)
		{
			// EXTRA_TEMPERATURE is reported in tenths of a degree Celsius.
			double temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10;
			stringBuilder.append(getContext().getString(R.string.battery_health_test_temperature));
			stringBuilder.append(" ");
			batteryTemperature = (int)temperature;
			if(useCelsius)
			{
				stringBuilder.append(batteryTemperature);
				stringBuilder.append(" \u00B0C");
			}
			else
			{
				temperature = 1.8*temperature + 32;
				stringBuilder.append((int)temperature);
				stringBuilder.append(" \u00B0F");
			}
			// The comparison uses the displayed unit; for example, 30 °C becomes 86 °F, which
			// passes a threshold of 90 and fails one of 86, because equality counts as failing.
			if(temperature < temperatureThreshold)
			{
				stringBuilder.append(" - ");
				stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.pass_html));
			}
			else
			{
				stringBuilder.append(" - ");
				stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.fail_html));
				setSystemResult(TestResult.TestExecutionResult.FAIL);
			}
			stringBuilder.append("<br>");
		}
	}

	private void appendCycleCount(StringBuilder stringBuilder) {
		//appending data read from /sys/class/power_supply/battery
		String cC = readCycleCount();
		// Only a positive count is reported; null means neither sysfs file existed or the read
		// failed, and then the line is omitted and cycleCount keeps its previous value.
		if(cC != null && Integer.parseInt(cC) > 0)
		{
			cycleCount = Integer.parseInt(cC);
			stringBuilder.append(getContext().getString(R.string.battery_health_test_cycle_count));
			stringBuilder.append(" ");
			stringBuilder.append(cC);
			if(cycleThreshold > 0)
			{
				// A count equal to the threshold still passes; for example, with a threshold of
				// 500 the check fails at 501.
				if(Integer.parseInt(cC) > cycleThreshold)
				{
					stringBuilder.append(" - ");
					stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.fail_html));
					setSystemResult(TestResult.TestExecutionResult.FAIL);
				}
				else
				{
					stringBuilder.append(" - ");
					stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.pass_html));
				}
			}
			stringBuilder.append("<br>");
		}

	}

	private void appendCapacity(StringBuilder stringBuilder) {
		//get design capacity
		if(deviceDescriptor.getBatteryCapacity() > 0)
		{
			designCapacity = deviceDescriptor.getBatteryCapacity();
		}
		else
		{
			designCapacity = readDesignCapacity();
		}
		String chargeFullDesign = readFullChargeCapacity(); //if we get null we try chargeCounter
		boolean isCC = false;
		// The charge counter is read on every run but is used only when charge_full gives nothing.
		String chargeCounter = readChargeCounter();
		if(chargeFullDesign == null)
		{
			if(chargeCounter != null)
			{
				chargeFullDesign = chargeCounter;
				isCC = true;
			}
			else
			{
				chargeFullDesign = null;
			}
		}
		if(chargeFullDesign != null)
		{
			int fullChargeCurrent = Integer.parseInt(chargeFullDesign);
			if(isCC)
			{
				// The counter holds the charge currently stored, so it is scaled up to a full
				// battery by the current level; for example, 1500000 at 50 % becomes 3000000.
				fullChargeCurrent = fullChargeCurrent * 100 / batteryLevel;
			}
			// values above this are taken as reported in µAh
			if(fullChargeCurrent > 999999)
			{
				// Continuing the example, 3000000 becomes 3000 mAh.
				fullChargeCurrent = fullChargeCurrent / 1000;
			}
			fullChargeCapacity = fullChargeCurrent;
			int capacity = -1;
			if(designCapacity > 0)
			{
				// Health as a percentage of design capacity, capped at 100; for example, 3000 of
				// 4000 mAh gives 75, which fails a capacityThreshold of 80.
				capacity = fullChargeCurrent * 100 / designCapacity;
				if(capacity > 100) capacity = 100;
			}
			stringBuilder.append(getContext().getString(R.string.battery_health_test_capacity));
			stringBuilder.append(" ");
			stringBuilder.append(fullChargeCurrent);
			stringBuilder.append(" mAh");
			// A capacity of -1 (no design capacity) or a computed 0 hides the percentage and skips
			// grading.
			if(capacity > 0)
			{
				stringBuilder.append(" (");
				stringBuilder.append(capacity);
				stringBuilder.append("%)");
			}
			if(capacityThreshold > 0 && capacity > 0)
			{
				if(capacity < capacityThreshold)
				{
					stringBuilder.append(" - ");
					stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.fail_html));
					setSystemResult(TestResult.TestExecutionResult.FAIL);
				}
				else
				{
					stringBuilder.append(" - ");
					stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.pass_html));
				}
			}
			stringBuilder.append("<br>");
		}

	}

	/**
	 * Grades EXTRA_HEALTH and returns it so updateBatteryInfo can decide whether to retry; it is
	 * the only check run in consumer builds. With doInternalCheck off, the health is shown but not
	 * graded.
	 */
	private int appendInternalCheck(StringBuilder stringBuilder, Intent batteryStatus) {
		//internal check
		batteryHealthCode = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		stringBuilder.append(getContext().getString(R.string.battery_health_test_internal_check));
		stringBuilder.append(" ");
		stringBuilder.append(getBatteryHealth(getContext(), batteryHealthCode));
		if(doInternalCheck)
		{
			if(batteryHealthCode == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
				// Publishes the partial report now, because updateBatteryInfo returns before its
				// own setResults while retrying; after four retries the unknown code is shown with
				// no marker and is not graded.
				if (retryCount < 4) {
					stringBuilder.append(" - ");
					stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.waiting_html));
					setResults(stringBuilder.toString());
				}
			} else if(batteryHealthCode != BatteryManager.BATTERY_HEALTH_GOOD)
			{
				stringBuilder.append(" - ");
				stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.fail_html));
				setSystemResult(TestResult.TestExecutionResult.FAIL);
			}
			else
			{
				stringBuilder.append(" - ");
				stringBuilder.append(getContext().getString(com.raltevex.prodiagnosticscore.R.string.pass_html));
			}
		}
		return batteryHealthCode;
	}

	@Override
	public TestTypes.TestType getTestType()
	{
		return TestTypes.TestType.INTERNAL_BATTERY;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public boolean isSubjective()
	{
		return false;
	}

	@Override
	public boolean doesRunInBackground()
	{
		return true;
	}

	@Override
	public TestState getPreconditionState()
	{
		return null;
	}

	/**
	 * Maps an EXTRA_STATUS value to a localized label; any unlisted value, including -1, gets the
	 * unknown label.
	 */
	public static String getBatteryCharge(Context context, int status)
	{
		String result;
		switch(status)
		{
			case BatteryManager.BATTERY_STATUS_CHARGING:
				result = context.getString(R.string.battery_health_test_status_charging);
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				result = context.getString(R.string.battery_health_test_status_discharging);
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				result = context.getString(R.string.battery_health_test_status_full);
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				result = context.getString(R.string.battery_health_test_status_not_charging);
				break;
			default:
				result = context.getString(R.string.battery_health_test_status_unknown);
		}
		return result;
	}

	/**
	 * Localized counterpart of healthLabel, used in the on-screen report; unlisted codes show as
	 * unknown.
	 */
	public static String getBatteryHealth(Context context, int health)
	{
		String result;
		switch(health)
		{
			case BatteryManager.BATTERY_HEALTH_DEAD:
				result = context.getString(R.string.battery_health_test_health_dead);
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				result = context.getString(R.string.battery_health_test_health_good);
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				result = context.getString(R.string.battery_health_test_health_overheat);
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				result = context.getString(R.string.battery_health_test_health_unknown_failure);
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				result = context.getString(R.string.battery_health_test_health_over_voltage);
				break;
			default:
				result = context.getString(R.string.battery_health_test_health_unknown);
		}
		return result;
	}

	/**
	 * Tries two sysfs names in order, and the first one that exists decides the result.
	 */
	private String readCycleCount() {
		List<String> cycle_count_list = new ArrayList<>();
		cycle_count_list.add("/sys/class/power_supply/battery/cycle_count");
		cycle_count_list.add("/sys/class/power_supply/battery/battery_cycle");
		return readFirstReadableFile(cycle_count_list);
	}

	private String readFullChargeCapacity() {
		List<String> full_charge_capacity_list = new ArrayList<>();
		full_charge_capacity_list.add("/sys/class/power_supply/battery/charge_full");
		// This extra path is only tried below Android N.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			full_charge_capacity_list.add("/sys/class/power_supply/battery/fg_fullcapnom");
		}
		return readFirstReadableFile(full_charge_capacity_list);
	}
	private String readChargeCounter() {
		List<String> capacity_list = new ArrayList<>();
		capacity_list.add("/sys/class/power_supply/battery/charge_counter");
		return readFirstReadableFile(capacity_list);
	}


	/**
	 * Searches the bundled battery_data JSON array of model and designCapacity objects; the first
	 * entry whose model text appears anywhere in Build.MODEL wins, so a short model string can
	 * match several devices. Returns -1 when nothing matches or the resource cannot be read or
	 * parsed.
	 */
	private int readDesignCapacity() {
		try(InputStream inputStream = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().openRawResource(R.raw.battery_data)){

			JSONArray batteries = new JSONArray(IOUtils.toString(inputStream));

			for(int i = 0; i < batteries.length(); i++) {
				JSONObject battery = batteries.getJSONObject(i);
				if(Build.MODEL.contains(battery.getString("model"))){
					return battery.getInt("designCapacity");
				}
			}
		} catch (JSONException e) {
			Log.e(SIMUtils.class.getSimpleName(), "Could not find battery data that we were looking for: " + e.getMessage());
		} catch (IOException e) {
			Log.e(SIMUtils.class.getSimpleName(), "Error reading battery file: " + e.getMessage());
		};
		return -1;
	}

	// reads the first line of the first listed file that exists
	private String readFirstReadableFile(List<String> file_list) {
		BufferedReader batteryReader = null;
		Process process = null;
		try {
			for(String path: file_list){
				if (new File(path).exists()){
					// The file is read by running cat in a child process. Only the first existing
					// path is tried, because its readLine result (even null for empty output) is
					// returned at once, and a read error breaks the loop.
					process = Runtime.getRuntime().exec("cat " + path);
					batteryReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
					try {
						return batteryReader.readLine();
					} catch (IOException ex) {
						logger.log(Logger.Level.ERROR, ex);
						break;
					}
				}
			}
		} catch (IOException ex) {
			logger.log(Logger.Level.ERROR, ex);
		} finally {
			try {
				if(batteryReader != null) {
					batteryReader.close();
				}
			} catch (IOException e) {
				logger.log(Logger.Level.ERROR, e.getMessage());
			}
			if(process != null) {
				process.destroy();
			}
		}
		return null;
	}

	/**
	 * Fixed English labels for teardown test info, independent of the device locale used by
	 * getBatteryHealth.
	 */
	private static String healthLabel(int health)
	{
		switch(health)
		{
			case BatteryManager.BATTERY_HEALTH_DEAD:
				return "DEAD";
			case BatteryManager.BATTERY_HEALTH_GOOD:
				return "GOOD";
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				return "OVERHEAT";
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				return "UNSPECIFIED FAILURE";
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				return "OVER VOLTAGE";
			default:
				return "UNKNOWN";
		}
	}
}

/*
 * Runs a background test that polls the battery level once a second and passes while the level is
 * at or above a configured minimum. updateBatteryInfo reads the sticky battery broadcast, rewrites
 * the report and sets the result on each run, and teardown records the last level read.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public class BatteryLevelTest extends Test
{
	/**
	 * Set only through the minimumBatteryLevel argument; while it is left at 0, every level
	 * passes.
	 */
	private int minimumLevel;
	private float currentLevel;
	private Intent batteryIntent;

	@Override
	public void init()
	{
		super.init();
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		//set default values for test
		setName(R.string.battery_level_test_label);
		setDescription(R.string.battery_level_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_battery.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_battery.png"));
		setDetailsImage("images/test_panels/battery_test.png");
	}

	@Override
	public Class<? extends TestActivity> getActivityClass()
	{
		return BasicTestActivity.class;
	}

	@Override
	public void teardown()
	{
		getTestInfo().clear();
		// Rounded to an int for the test info.
		addTestInfo("batteryLevel", "int", String.valueOf(Math.round(currentLevel)));
	}

	@Override
	public TestState getFirstRunState()
	{
		return new TestState(this, "UPDATE_BATTERY_INFO", "updateBatteryInfo");
	}

	public TestState updateBatteryInfo()
	{
		StringBuilder stringBuilder = new StringBuilder();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryIntent = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, intentFilter);
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Computed in integer arithmetic before it is stored in the float, so the value is already
		// whole; for example, 45 of 50 gives 90.0.
		currentLevel = (level * 100)/scale;
		stringBuilder.append(getContext().getString(R.string.battery_level_test_minimum));
		stringBuilder.append(" ");
		stringBuilder.append(minimumLevel);
		stringBuilder.append("%");
		stringBuilder.append("<br>");
		stringBuilder.append(getContext().getString(R.string.battery_level_test_current));
		stringBuilder.append(" ");
		stringBuilder.append(String.format("%.0f",currentLevel));
		stringBuilder.append("%");
		// Re-evaluated on every poll, so the result can move from FAIL back to PASS if the battery
		// charges past the minimum. A failing level gets no marker in the report.
		if(currentLevel >= minimumLevel)
		{
			stringBuilder.append(" - ");
			stringBuilder.append(getContext().getString(R.string.pass_html));
			setSystemResult(TestResult.TestExecutionResult.PASS);
		}
		else
		{
			setSystemResult(TestResult.TestExecutionResult.FAIL);
		}
		setResults(stringBuilder.toString());
		// Always reschedules itself after 1000 ms.
		return new TimerTestState(this, "UPDATE_BATTERY_INFO", "updateBatteryInfo", 1000);
	}

	@Override
	public boolean setArgument(Argument argument)
	{
		if(argument.getName().equals("minimumBatteryLevel"))
		{
			minimumLevel = Argument.getIntegerValue(argument.getValue());
			return true;
		}
		else
		{
			return super.setArgument(argument);
		}
	}

	@Override
	public TestTypes.TestType getTestType()
	{
		return TestTypes.TestType.BATTERY;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public TestState getPreconditionState()
	{
		return null;
	}

}

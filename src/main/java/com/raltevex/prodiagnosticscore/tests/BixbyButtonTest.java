/*
 * Counts presses of the button with code KEYCODE_KEY_BIXBY by watching recent app usage instead of
 * key events. When this app is first in the usage list and a specific page app is second, a press
 * is fed through the ButtonTest key-press path. update polls every 250 ms, refreshing key counts
 * and checking usage stats, which need the usage access that getRootPermissions requests. The
 * foregroundAppMatched flag carries state between polls, so one change in the list order is
 * counted once.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.app.usage.UsageStats;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.RootPermission;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;

import java.util.List;

public class BixbyButtonTest extends ButtonTest
{
	/**
	 * True while the previous poll saw this app first. It starts true, so a press is counted only
	 * after a poll in which another app led the list.
	 */
	private boolean foregroundAppMatched;
	private RecentAppsAccessor recentAppsAccessor;

	// Key code recorded for a Bixby button press; it is not defined in android.view.KeyEvent.
	public static final int KEYCODE_KEY_BIXBY = 1082;

	public BixbyButtonTest()
	{

		foregroundAppMatched = true;
	}

	@Override
	public void init()
	{
		super.init();

		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		//set default values for test
		setName(R.string.bixby_button_test_label);
		setDescription(R.string.bixby_button_test_press_key);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_custom_button.png"));
		setDetailsImage("images/test_panels/bixby_button_test.png");
		recentAppsAccessor = new RecentAppsAccessor(getContext());
	}

	@Override
	protected String getKeyPressCountString()
	{
		return getContext().getString(R.string.bixby_button_test_key_count);
	}

	@Override
	public TestTypes.TestType getTestType()
	{
		return TestTypes.TestType.BIXBY_BUTTON;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

	@Override
	public TestState getFirstRunState()
	{
		return new TestState(this, "UPDATE", "update");
	}

	public TestState update()
	{
		super.updateKeyPress();
		List<UsageStats> stats = null;

		if(Build.VERSION.SDK_INT >= 22)
		{
			stats = recentAppsAccessor.getAppList();
			checkUsageStats(stats);
		}
		else {
			logger.log(Logger.Level.ERROR, "Bibxy test run on Android device below API 22");
		}
		// When usage stats are unavailable on API 22 or later, the method returns null instead of
		// a next state, after checkUsageStats has shown the missing-permission message; below API
		// 22 it keeps polling without usage checks.
		if (Build.VERSION.SDK_INT >= 22 && (stats == null || stats.isEmpty())) {
			return null;
		}

		return new TimerTestState(this, "UPDATE", "update", 250);
	}

	@RequiresApi(api = 22)
	private void checkUsageStats(List<UsageStats> stats){
		if (stats != null && !stats.isEmpty()) {
			// Trace: on poll 1 another app is first, so the flag becomes false; on poll 2 this app
			// is first and the page app second, so one press is counted and the flag is set; later
			// polls with the same order count nothing more.
			if(!foregroundAppMatched && isSpageLaunch(stats)){
				foregroundAppMatched = true;
				onKeyPress(KEYCODE_KEY_BIXBY);
			}else {
				foregroundAppMatched = stats.get(0).getPackageName().equals(getContext().getApplicationContext().getPackageName());
			}
		} else {
			logger.log(Logger.Level.ERROR, "We don't have Usage Stats permission. This should be given automatically if installed from DSE.");
			logger.log(Logger.Level.ERROR, "Alternatively Usage Stats permissions can be added manually in device settings.");
			showMissingPermission();
		}
	}

	private void showMissingPermission(){
		setResults(getContext().getString(R.string.missing_required_root_permission)+getContext().getString(R.string.root_permission_usage_access));
	}

	@Override
	public List<RootPermission> getRootPermissions()
	{
		List<RootPermission> permissions = super.getRootPermissions();
		// Adds usage access to whatever permissions the base class requires.
		permissions.add(RootPermission.USAGE_ACCESS);
		return permissions;
	}

	@Override
	protected int getKeyCode() {
		return KEYCODE_KEY_BIXBY;
	}

	@Override
	public boolean isImageAutoRotate()
	{
		return false;
	}

	// A press is assumed when this app is first in the list and the Bixby page app is second.
	@RequiresApi(api = 22)
	private boolean isSpageLaunch(@NonNull List<UsageStats> stats) {
		// Logged before the size check; the caller ensures the list is not empty.
		logger.log(Logger.Level.INFO, "First Package Name:" + stats.get(0).getPackageName());
		if (stats.size() < 2) {
			return false;
		}
		logger.log(Logger.Level.INFO, "Second Package Name:" + stats.get(1).getPackageName());
		if(!stats.get(0).getPackageName().equals(getContext().getApplicationContext().getPackageName())){
			return false;
		}
		return stats.get(1).getPackageName().equals("com.samsung.android.app.spage");
	}
}

/*
 * Tests the media button on a headset through a small state machine. Before any state runs, setup
 * registers a headset-plug broadcast receiver on the application context, and teardown unregisters
 * it. The first state, isHeadsetPlug, keeps rescheduling itself with a 250 timer argument until a
 * headset with a microphone is reported. It then moves to waitButtonPress, which enables the test
 * and reschedules itself with 100 while the headset stays present. If the headset is removed or
 * loses its microphone, waitButtonPress records a failure and returns null. Key presses count only
 * when they match the descriptor's media key code.
 */
package com.raltevex.prodiagnosticscore.tests;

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
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;

public class MediaButtonTest extends ButtonTest
{
	/**
	 * Created in setup. Both state methods read it, so they depend on setup having run.
	 */
	protected HeadsetPlugBroadcastReceiver headsetPlugReceiver;

	@Override
	public void init()
	{
		super.init();
		// get the ui appearance
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();


		setName(R.string.media_button_test_label);
		setDescription(R.string.media_button_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_media_button.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_media_button.png"));


		// actual panel screenshot
		setDetailsImage("images/test_panels/media_button_test.png");
	}

	@Override
	public Class<? extends TestActivity> getActivityClass()
	{
		return ButtonTestActivity.class;
	}

	@Override
	public TestState getFirstRunState()
	{
		// The state names the method to run next ("isHeadsetPlug"), so that method must stay
		// public and keep its name.
		return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug");
	}

	@Override
	public void setup()
	{
		super.setup();
		// disabled initially, enabled once the button press state is reached
		setEnabled(false);

		// A new receiver is made on each setup. teardown must unregister this same instance from
		// the same application context.
		this.headsetPlugReceiver = new HeadsetPlugBroadcastReceiver();
		ProDiagnosticsCore.getInstance().getApplicationContext().
		registerReceiver(headsetPlugReceiver, headsetPlugReceiver.getIntentFilter());

	}

	@Override
	public void teardown()
	{
		ProDiagnosticsCore.getInstance().getApplicationContext().
		unregisterReceiver(headsetPlugReceiver);
	}


	public TestState waitButtonPress()
	{
		setEnabled(true);
		// Stays null unless the headset check below passes.
		TestState enabledTestState = null;
		// if there is a headset and microphone available:
		if (headsetPlugReceiver.isHeadsetConnected() && 
				headsetPlugReceiver.isMicrophoneSupported())
		{
			// Updates the inherited key-press state on each 100 tick while the headset is present.
			updateKeyPress();
			enabledTestState = new TimerTestState(this, "WAIT_MEDIA_BUTTON_PRESS", "waitButtonPress", 100);
		}
		else
		{
			setResults(getContext().getString(R.string.headset_test_failure_result));
			setSystemResult(TestResult.TestExecutionResult.FAIL);
			// Returning null gives no further state after the failure is recorded.
			enabledTestState = null;
		}

		return enabledTestState;
	}

	public TestState isHeadsetPlug()
	{
		if (headsetPlugReceiver.isHeadsetConnected() && 
				headsetPlugReceiver.isMicrophoneSupported())
		{
			return new TestState(this, "WAIT_MEDIA_BUTTON_PRESS", "waitButtonPress");
		}
		else
		{
			// A missing headset takes priority. The headphones message shows only when a headset
			// is connected but reports no microphone support.
			if (!headsetPlugReceiver.isHeadsetConnected())
			{
				setResults(getContext().getString(R.string.headset_plug_test_description));
			}
			else if (!headsetPlugReceiver.isMicrophoneSupported())
			{
				setResults(getContext().getString(R.string.headset_over_headphones_required_description));
			}
			// Polls again with the same state until both conditions hold; this state has no
			// failure path.
			return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug", 250);
		}
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.HEADSET_MEDIA_BUTTON;
	}


	@Override
	public Test.TestSupport getTestSupport () {
		return TestSupport.ENABLED; 
	}

	@Override
	protected int getKeyCode () {return DeviceDescriptorManager.getInstance().getDeviceDescriptor().getMediaButtonTestKeyCode();}

	@Override
	protected String getKeyPressCountString()
	{
		return getContext().getString(R.string.media_button_test_key_count);
	}

	@Override
	public boolean onKeyDown(int keyCode)
	{
		// Returns true only for the configured media key code and false for every other key.
		// onKeyUp below applies the same rule.
		return keyCode == getKeyCode();
	}

	@Override
	public boolean onKeyUp(int keyCode)
	{
		return keyCode == getKeyCode();
	}
}

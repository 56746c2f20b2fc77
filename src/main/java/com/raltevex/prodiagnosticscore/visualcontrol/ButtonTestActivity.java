/*
 * Runs hardware button tests. It turns key events, screen on/off broadcasts and system-dialog
 * close reasons into one stream of KeyPressListener callbacks. setLayout registers the current
 * test as a listener and starts two receivers on the application context, and onDestroy
 * unregisters them. onKeyDown and onKeyUp share the keyEvents map so that a held key reports one
 * press. While the headset receiver has marked a headset as plugged in, onKeyDown and onKeyUp
 * return false without notifying any listener. onCreate, updateDetailsImage and updateResults
 * swap, enable and tick the volume-button panel image for audio-control and headset tests.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.gui.views.AudioControlImageView;
import com.raltevex.prodiagnosticscore.gui.views.VolumeButtonsImageView;
import com.raltevex.prodiagnosticscore.tests.AudioControlTest;
import com.raltevex.prodiagnosticscore.tests.ButtonTest;
import com.raltevex.prodiagnosticscore.tests.HeadsetTest;
import com.raltevex.prodiagnosticscore.tests.HeadsetVolumeDownButtonTest;
import com.raltevex.prodiagnosticscore.tests.HeadsetVolumeUpButtonTest;
import com.raltevex.prodiagnosticscore.tests.PowerButtonTest;
import com.raltevex.prodiagnosticscore.tests.QuickClipButtonTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonTestActivity extends TestActivity {

	/**
	 * Obtained in setLayout and read by ScreenStateReceiver to tell whether a screen on/off
	 * broadcast came while the lock screen restricts input.
	 */
	private KeyguardManager keyguardManager2;

	private ScreenStateReceiver screenStateReceiver;
	private HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * Set only by HeadsetPlugReceiver; while true, onKeyDown and onKeyUp swallow every key without
	 * notifying listeners or the superclass.
	 */
	private boolean headsetPlugged;

	@SuppressLint("UseSparseArrays")
	protected Map<Integer, Integer> keyEvents = new HashMap<Integer, Integer>();

	protected List<KeyPressListener> listeners = new ArrayList<KeyPressListener>();

	/**
	 * onKeyPress fires once per physical press, including presses inferred from broadcasts or
	 * window changes. onKeyDown and onKeyUp return whether the listener consumed the event.
	 */
	public interface KeyPressListener {
		public boolean onKeyDown(int keycode);
		public boolean onKeyPress(int keycode);
		public boolean onKeyUp(int keycode);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Audio-control tests hide the default panel and use the audio-control view instead. The
		// image is rotated only when the screen is portrait upside-down and the test does not
		// rotate its image itself.
		if (getTest() instanceof AudioControlTest) {
			panelImageView.setVisibility(View.GONE);
			panelImageView = (VolumeButtonsImageView)findViewById(R.id.audioControlImageView);
			panelImageView.setVisibility(View.VISIBLE);
			boolean rorateImage = ScreenOrientationManager.getInstance()
					.getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN && !getTest().isImageAutoRotate();
			panelImageView.setImageDrawable(getTest().getDetailsImage());
			panelImageView.setContentDescription(getTest().getDetailsImagePath());
			rotateImage(panelImageView, rorateImage);
			panelImageView.setEnabled(true);
		}

		// Headset tests get the combined headset view. Its enabled state is left to
		// updateDetailsImage and the plug receiver.
		if (getTest() instanceof HeadsetTest) {
			panelImageView.setVisibility(View.GONE);
			panelImageView = (VolumeButtonsImageView)findViewById(R.id.headsetCombinedImageView);
			panelImageView.setVisibility(View.VISIBLE);
			boolean rorateImage = ScreenOrientationManager.getInstance()
					.getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN && !getTest().isImageAutoRotate();
			panelImageView.setImageDrawable(getTest().getDetailsImage());
			panelImageView.setContentDescription(getTest().getDetailsImagePath());
			rotateImage(panelImageView, rorateImage);
		}
	}

	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// closeReason is filled by ScreenStateReceiver and cleared in onResume. A "homekey" or
		// "assist" reason recorded before the user left is reported as a HOME press.
		if (screenStateReceiver.getCloseReason() != null &&
				(screenStateReceiver.getCloseReason().equals("homekey") || screenStateReceiver.getCloseReason().equals("assist"))) {
			for (KeyPressListener listener : listeners) {
				listener.onKeyPress(KeyEvent.KEYCODE_HOME);
			}
		}
	}

	public void setLayout() {
		// get keyguardManager
		keyguardManager2 = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Any test that implements KeyPressListener receives every press the activity detects.
		if (getTest() instanceof KeyPressListener) {
			addKeyPressListener((KeyPressListener)getTest());
		}

		// screenStateReceiver is created only here, yet onUserLeaveHint and onResume dereference
		// it, so this method has to run before either of them.
		screenStateReceiver = new ScreenStateReceiver();
		IntentFilter intentFilterForScreenState = new IntentFilter();

		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilterForHeadsetPlug = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

		// screen off / screen on
		intentFilterForScreenState.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilterForScreenState.addAction(Intent.ACTION_SCREEN_ON);

		// home key
		intentFilterForScreenState.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		// register receivers
		ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(screenStateReceiver, intentFilterForScreenState);
		ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(headsetPlugReceiver, intentFilterForHeadsetPlug);
	}

	class ScreenStateReceiver extends BroadcastReceiver {

		private boolean screenOff;
		private String closeReason;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// On devices whose manufacturer string matches "LGE" (running Lollipop or later), a
			// power press is counted only when screen-on follows a screen-off. For example, OFF
			// sets screenOff to true, and the next ON clears it and fires KEYCODE_POWER once.
			if ((DeviceDescriptorManager.getInstance().getDeviceDescriptor().getDeviceManufacturer().equalsIgnoreCase("LGE")) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) { // lg
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						screenOff = true;
					} else if (screenOff && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						screenOff = false;
						for (KeyPressListener listener : listeners) {
							listener.onKeyPress(KeyEvent.KEYCODE_POWER);
						}
					}
				}
			}
			else // !lg
			{
				// On other devices, either screen broadcast counts as a power press while the
				// keyguard restricts input.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					logger.log(Logger.Level.DEBUG, "Lock state : %1$b", keyguardManager2.inKeyguardRestrictedInputMode());
					if (keyguardManager2.inKeyguardRestrictedInputMode()) {
						for (KeyPressListener listener : listeners) {
							listener.onKeyPress(KeyEvent.KEYCODE_POWER);
						}
					}
				}
			}

			// The reason is stored before it is checked, so onUserLeaveHint can read it later.
			// "recentapps" maps to APP_SWITCH, and "globalactions" on Lollipop or later maps to
			// POWER.
			if (intent.getAction().endsWith(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				closeReason = intent.getStringExtra("reason");
				if (closeReason != null) {
					if (closeReason.equals("recentapps")) {
						for (KeyPressListener listener : listeners) {
							listener.onKeyPress(KeyEvent.KEYCODE_APP_SWITCH);
						}
					} else if (closeReason.equals("globalactions") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						for (KeyPressListener listener : listeners) {
							listener.onKeyPress(KeyEvent.KEYCODE_POWER);
						}
					}
				}
			}
		}

		public String getCloseReason() {
			return closeReason;
		}

		public void setCloseReason(String closeReason) {
			this.closeReason = closeReason;
		}

	}

	class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only tests whose checkForHeadset returns true, other than the two headset
			// volume-button tests, track plug state.
			if (!((ButtonTest)getTest()).checkForHeadset() || getTest() instanceof HeadsetVolumeDownButtonTest || getTest() instanceof HeadsetVolumeUpButtonTest) {
				return;
			}

			boolean action = intent.getAction().equals(Intent.ACTION_HEADSET_PLUG);

			if (action)
			{
				// 0 means unplugged and 1 means plugged. A missing extra defaults to -1, which
				// matches neither case and leaves the state unchanged.
				int state = intent.getIntExtra("state", -1);
				switch (state)
				{
				case 0:

					if (panelImageView instanceof AudioControlImageView) {
						panelImageView.setEnabled(true);
					}

					headsetPlugged = false;
					break;
				case 1:

					if (panelImageView instanceof AudioControlImageView) {
						panelImageView.setEnabled(false);
					}

					headsetPlugged = true;
					break;
				}
			}

		}
	}

	/**
	 * The test's description is used as a format string with the target count as its argument. For
	 * example, "Press %d times" with count 3 becomes "Press 3 times" before it is parsed as HTML.
	 * The update is posted to the UI thread.
	 */
	public void updateDescription(Test test) {
		if (test instanceof ButtonTest) {
			final int count = ((ButtonTest)test).getTargetCount();
			final Test t = test;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (t.getDescription() != null) {
			            descriptionTextView.setText(Html.fromHtml(String.format(t.getDescription(), count)));
			        }
				}
			});
		}
	}

	public void updateDetailsImage(Test test) {
		// The headset panel is enabled only while the test shows the combined headset image; any
		// other image disables it.
		if (getTest() instanceof HeadsetTest) {
			if (getTest().getDetailsImagePath().equals("images/test_panels/headset_combined_test.png")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						panelImageView.setEnabled(true);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						panelImageView.setEnabled(false);
					}
				});
			}

		}
		super.updateDetailsImage(test);
	}

	/**
	 * The casts assume panelImageView is a VolumeButtonsImageView, which onCreate sets up for both
	 * of these test types. Each passed volume direction ticks its own mark.
	 */
	public void updateResults(Test test) {
		super.updateResults(test);
		if (test instanceof AudioControlTest) {
			AudioControlTest t = (AudioControlTest)test;
			if (t.isVolumeUpPassed()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((VolumeButtonsImageView)panelImageView).setVolumeUpChecked(true);
					}
				});
			}
			if (t.isVolumeDownPassed()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((VolumeButtonsImageView)panelImageView).setVolumeDownChecked(true);
					}
				});
			}
		}
		if (test instanceof HeadsetTest) {
			HeadsetTest t = (HeadsetTest)test;
			if (t.isVolumeUpPassed()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((VolumeButtonsImageView)panelImageView).setVolumeUpChecked(true);
					}
				});
			}
			if (t.isVolumeDownPassed()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((VolumeButtonsImageView)panelImageView).setVolumeDownChecked(true);
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (headsetPlugged) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			return super.onKeyDown(keyCode, event);
		}

		// Press detection: the first key-down after an up fires onKeyPress. Auto-repeat downs find
		// ACTION_DOWN stored and fire nothing until onKeyUp stores ACTION_UP again.
		Integer lastAction = keyEvents.get(keyCode);
		if (lastAction == null) {
			lastAction = KeyEvent.ACTION_UP;
		}

		keyEvents.put(keyCode, event.getAction());
		if (lastAction == KeyEvent.ACTION_UP) {
			for (KeyPressListener listener : listeners) {
				listener.onKeyPress(keyCode);
			}
		}
		boolean result = false;
		for (KeyPressListener listener : listeners) {
			// The non-short-circuit | makes sure every listener receives onKeyDown, even after an
			// earlier listener has consumed the key.
			result = result | listener.onKeyDown(keyCode);
		}
		if (result) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (headsetPlugged) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			return super.onKeyUp(keyCode, event);
		}

		// Storing ACTION_UP here rearms press detection for the next key-down of this code.
		keyEvents.put(keyCode, event.getAction());

		boolean result = false;
		for (KeyPressListener listener : listeners) {
			result = result | listener.onKeyUp(keyCode);
		}
		if (result) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	public void addKeyPressListener(KeyPressListener listener) {
		// Duplicates are refused so that no listener is notified twice for one event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	public void removeKeyPressListener(KeyPressListener listener) {
		listeners.remove(listener);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onStop() {
		super.onStop();
		// Once stopped, the top task's activity is checked; if its class name contains the given
		// package string, listeners receive key code 231.
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName topActivity = taskInfo.get(0).topActivity;
		if (topActivity != null && topActivity.getClassName().contains("com.lge.app.richnote")) { // lg
			for (KeyPressListener listener : listeners) {
				listener.onKeyPress(231);
    		}
        }
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			if (!BuildConfigUtils.isInRobotMode()
					&& getTest() instanceof PowerButtonTest) {
				// When focus is lost during a power button test outside robot mode, a
				// close-system-dialogs broadcast is sent to dismiss system dialogs such as the
				// power menu.
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		} else {
        	// When focus returns during a QuickClipButtonTest on a device descriptor that asks for
        	// it, a top activity matching the given class name yields key code 225.
        	if (getTest() instanceof QuickClipButtonTest &&
        		DeviceDescriptorManager.getInstance().getDeviceDescriptor().useIntentForQuickClipButtonTest()) { // lg
        		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
    			ComponentName topActivity = taskInfo.get(0).topActivity;
    			if (topActivity != null && topActivity.getClassName().contains("com.lge.QuickClip.QuickClipActivity")) { // lg
    				for (KeyPressListener listener : listeners) {
    					listener.onKeyPress(225);
    				}
    			}
        	}
        }
	}

	@Override
	public void onResume() {
		// Clearing the reason keeps a stale "homekey" from an earlier departure from being
		// reported as a HOME press on a later leave.
		screenStateReceiver.setCloseReason(null);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover the case where setLayout never registered the receivers.
		if (screenStateReceiver != null) {
			ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(screenStateReceiver);
		}
		
		if (headsetPlugReceiver != null) {
			ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(headsetPlugReceiver);
		}
	}
}

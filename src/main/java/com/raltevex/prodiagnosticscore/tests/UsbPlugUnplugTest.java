/*
 * Runs a background charger test that counts how many times a cable (USB, AC charger, wireless, or
 * either USB or AC) is attached or removed, and passes once a goal count is reached. A
 * BroadcastReceiver turns battery and USB-state broadcasts into one plug state, optionally delayed
 * by a shadow timer, and the test's state methods poll that state. The flow alternates between
 * waitPlugged and waitUnplugged, each counting one edge before handing over to the other. After a
 * pass it stays in updatePlugStatus, which keeps counting and turns the result to FAIL if the
 * count overshoots, unless that is allowed. setup must run before the state methods, since it
 * creates the receiver they read.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.UsbPlugUnplugTestActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UsbPlugUnplugTest extends Test {
	/**
	 * Selected by the testtype argument; labels are compared with the lowercased argument value,
	 * so they must stay lowercase.
	 */
	enum Mode2 {
		AC_MODE("acmode"), USB_MODE("usbmode"), WIRELESS_MODE("wirelessmode"), BOTH_MODE("bothmode");
		private String label;
		Mode2(String label ) {
			this.label = label;
		}
		public String getLabel() {
			return label;
		}
	}

	/**
	 * Argument names handled by setArgument; any other name is passed to the superclass.
	 */
	public static final String TEST_TYPE_NAME = "testtype";
	public static final String PLUG_COUNT_NAME = "plugcount";
	public static final String REQUIRE_UNPLUG_ARGUMENT_NAME = "requireUnplug";
	public static final String ALLOW_PLUG_COUNT_EXCEEDED_NAME = "allowPlugCountExceeded";
	public static final String EXTRA_ONLINE = "online";
	public static final String USB_STATE_INTENT = "android.hardware.usb.action.USB_STATE";
	/**
	 * Number of plugs (or unplugs, when usbGoalIsPlug is false) needed for a pass; it is also the
	 * ceiling past which updatePlugStatus fails unless allowPlugCountExceeded is set.
	 */
	private int plugCountGoal;
	private int plugCount;
	private int unplugCount;
	/**
	 * False by Java default and changed only through setUsbGoalIsPlug; it picks whether plugs or
	 * unplugs count toward the goal.
	 */
	private boolean usbGoalIsPlug;
	/**
	 * True after a plug was counted and false after an unplug was counted, so updatePlugStatus
	 * knows which edge to wait for next.
	 */
	private boolean counted;
	private Mode2 mode;
	private String plugImage;
	private String insertImage;
	private UsbStateReceiver usbReceiver;
	private DeviceDescriptor deviceDescriptor;
	private boolean requireUnplug;
	private boolean allowPlugCountExceeded;
	/**
	 * Receiver state from the previous waitPlugged poll; it is only used to skip a USB plug that
	 * directly follows an AC reading in USB_MODE.
	 */
	private int lastUsbState = -1;

	@Override
	public void init() {
		super.init();

		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		setName(R.string.usb_plug_test_usb_label);
		setDescription(R.string.usb_plug_test_usb_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_usb.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_usb.png"));
		// Defaults before any arguments: one plug, either USB or AC, and an unplug first when
		// counting plugs.
		plugCountGoal = 1;
		mode = Mode2.BOTH_MODE;
		if (deviceDescriptor.hasChargeLedToVerify()) {
			plugImage = "images/test_panels/usb_test_led_and_remove.png";
		} else {
			plugImage = "images/test_panels/usb_test_remove.png";
		}
		insertImage = "images/test_panels/usb_test_insert.png";
		requireUnplug = true;
		allowPlugCountExceeded = false;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return UsbPlugUnplugTestActivity.class;
	}

	@Override
	public void setup() {
		super.setup();

		// Counts restart on each setup. The receiver listens to both battery changes and USB state
		// so it can tell a computer connection from a charger.
		plugCount = 0;
		unplugCount = 0;
		usbReceiver = new UsbStateReceiver();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent
		// right away and the receiver's state leaves -1 without waiting for a real change.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(USB_STATE_INTENT);
		ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(usbReceiver, filter);
	}

	@Override
	public void teardown() {
		// Unregisters the receiver created in setup.
		ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(usbReceiver);
		usbReceiver = null;
	}

	public int getCount() {
		return plugCountGoal;
	}

	/**
	 * Takes effect only if set before getFirstRunState and updateDescription run, because both
	 * read the flag.
	 */
	public void setUsbGoalIsPlug(boolean usbGoalIsPlug) {
		this.usbGoalIsPlug = usbGoalIsPlug;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public boolean setArgument(Argument argument) {
		// Each recognized name returns true. updateDescription runs only for the mode and count
		// arguments, because only those change the description text.
		boolean ret = false;
		if (argument.equals(TEST_TYPE_NAME)) {
			String modeType = argument.getValue().toLowerCase();

			if (modeType.equals(Mode2.AC_MODE.getLabel())) {
				setName(R.string.usb_plug_test_ac_label);
				mode = Mode2.AC_MODE;
				ret = true;
			} else if (modeType.equals(Mode2.USB_MODE.getLabel())) {
				// USB_MODE keeps the name set in init.
				mode = Mode2.USB_MODE;
				ret = true;
			} else if (modeType.equals(Mode2.BOTH_MODE.getLabel())) {
				setName(R.string.usb_plug_test_both_label);
				mode = Mode2.BOTH_MODE;
				ret = true;
			}  else  if(modeType.equals(Mode2.WIRELESS_MODE.getLabel())) {

				setName(R.string.usb_plug_test_wireless_label);
				// Wireless mode swaps every image, so waitPlugged and waitUnplugged show the same
				// panel.
				setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_wireless_charger.png"));
				setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_wireless_charger.png"));
				setDetailsImage("images/test_panels/wireless_charging_test.png");
				insertImage = "images/test_panels/wireless_charging_test.png";
				plugImage = "images/test_panels/wireless_charging_test.png";
				mode = Mode2.WIRELESS_MODE;
				ret = true;
			} else {
				mode = Mode2.BOTH_MODE;
				ret = true;
			}

			updateDescription();
		} else if (argument.equals(PLUG_COUNT_NAME)) {
			// Parsing is left to Argument.getIntegerValue. The goal is compared with >= for a pass
			// and with > for an overshoot.
			plugCountGoal = Argument.getIntegerValue(argument.getValue());
			ret = true;

			updateDescription();
		} else if (argument.equals(REQUIRE_UNPLUG_ARGUMENT_NAME)) {
			requireUnplug = Argument.getBooleanValue(argument.getValue());
			ret = true;
		}
		else if (argument.equals(ALLOW_PLUG_COUNT_EXCEEDED_NAME)) {
			allowPlugCountExceeded = Argument.getBooleanValue(argument.getValue());
			ret = true;
		}
		else {
			ret = super.setArgument(argument);
		}

		return ret;
	}

	public void updateDescription() {
		// Unplug tests get a single description whatever the mode; plug tests get one per mode,
		// with BOTH_MODE as the default.
		if (usbGoalIsPlug) {
			switch (mode) {
			case AC_MODE:
				setDescription(R.string.usb_plug_test_ac_description);
				break;
			case USB_MODE:
				setDescription(R.string.usb_plug_test_usb_description);
				break;
				
			case WIRELESS_MODE:
				setDescription(R.string.usb_plug_test_wireless_description);
				break;
			default:
				setDescription(R.string.usb_plug_test_both_description);
				break;
			}
		} else {
			setDescription(R.string.usb_unplug_test_description);
		}
	}

	@Override
	public boolean doesRunInBackground() {
		return true;
	}

	@Override
	public boolean isSubjective() {
		return false;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public TestState getFirstRunState() {
		//If we're testing for Wireless, and the version's too low, error out
		if(mode == Mode2.WIRELESS_MODE && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// BatteryManager.BATTERY_PLUGGED_WIRELESS was added in API 17, so below that level
			// wireless mode goes straight to a failing state.
			return new TestState(this, "DISPLAY_WRONG_OS_VERSION","displayWrongOsVersion");
		}

		TestState firstState;
		
		// When counting plugs with requireUnplug, the test first waits for an unplug, so a cable
		// already attached at start is not counted; waitUnplugged then hands over to waitPlugged.
		if (usbGoalIsPlug && requireUnplug) {
			firstState = new TestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged");
		} else {
			firstState = new TestState(this, "WAIT_FOR_USB_PLUG", "waitPlugged");
		}

		return firstState;
	}

	/**
	 * Puts the SDK level into the result text, marks the test FAIL and returns no next state.
	 */
	public TestState displayWrongOsVersion() {

		setResults(String.format(this.getContext().getString(R.string.usb_plug_test_api_error), Build.VERSION.SDK_INT));
		setDetailsImage("images/test_panels/version_test_generic.png");
		setSystemResult(TestResult.TestExecutionResult.FAIL);

		return null;
	}

	/**
	 * Polls the receiver until a cable of the mode's type is seen and counts that plug, then moves
	 * to waitUnplugged, or to updatePlugStatus on a pass.
	 */
	public TestState waitPlugged() {
		TestState nextState = null;
		StringBuilder results = new StringBuilder();

		setDetailsImage(insertImage);

		// -1 means the receiver has not yet processed any broadcast, so the state re-runs itself
		// after a short timer without counting or showing anything.
		if (usbReceiver.getState() == -1) {
			return new TimerTestState(this, "WAIT_FOR_USB_PLUG", "waitPlugged", 100);
		}

		if (deviceDescriptor.hasPopupOnUsbPlug()) {
			results.append(getContext().getString(R.string.usb_plug_unplug_test_usb_popup));
			results.append("<br>");
			results.append("<br>");
		}

		// A poll counts a plug only when the state matches the mode. Each match is followed by a
		// move to waitUnplugged below, so a cable that stays attached is counted once.
		switch (mode) {
		case AC_MODE:
			if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC) {
				plugCount++;
				counted = true;
			}
			break;
		case WIRELESS_MODE:
			if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_WIRELESS ) {
					plugCount++;
					counted = true;
				}
			}
			break;
		case USB_MODE:
			// In USB_MODE a USB reading right after an AC reading is not counted. For example,
			// polls that read AC and then USB leave plugCount unchanged, though the state still
			// moves on to waitUnplugged.
			if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB && lastUsbState != BatteryManager.BATTERY_PLUGGED_AC) {
				plugCount++;
				counted = true;
			}
			break;
		default:
			if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB || usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC) {
				plugCount++;
				counted = true;
			}
			break;
		}
		// Saved after the counting switch so that the check above compares against the previous
		// poll.
		lastUsbState = usbReceiver.getState();

		if (usbGoalIsPlug) {
			results.append(String.format(getContext().getString(R.string.usb_plug_test_count), plugCount));
		} else {
			results.append(String.format(getContext().getString(R.string.usb_unplug_test_count), unplugCount));
		}

		results.append("<br>");
		results.append("<br>");

		// A pass is set here only for plug goals; unplug goals are settled in waitUnplugged.
		if (usbGoalIsPlug && plugCount >= plugCountGoal) {
			setSystemResult(TestResult.TestExecutionResult.PASS);
			results = appendResultSuffix(results);
		}

		switch (mode) {
		case AC_MODE:
			results.append(getContext().getString(R.string.usb_plug_test_waiting_for_plug_from_ac));
			break;
		case WIRELESS_MODE:
			results.append(getContext().getString(R.string.usb_plug_test_waiting_for_plug_from_wireless));
			break;
		case USB_MODE:
		{
			// A SlotNumber device argument, when present, is shown in the instruction text.
			Map<String,Argument> arguments = DeviceArgumentsManager.getInstance().getDeviceArgumentsMap();
			String slotnum;
			if(arguments.containsKey("SlotNumber")) {
				slotnum = arguments.get("SlotNumber").getValue();
				results.append(String.format(getContext().getString(R.string.usb_plug_test_waiting_for_plug_from_computer_slot_number), slotnum));
			}
			else {

				results.append(getContext().getString(R.string.usb_plug_test_waiting_for_plug_from_computer));
			}
		}
			break;
		
		default:
			results.append(getContext().getString(R.string.usb_plug_test_waiting_for_plug_both_mode));
			break;
		}
		
		results.append("<br>");
		results.append("<br>");

		String statusTemplate;
		
		switch (mode) {
		
		
		case AC_MODE:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_ac_status);
			break;

		case USB_MODE:
			statusTemplate = getContext().getString(R.string.usb_test_plug_usb_status);
			break;
			
		case WIRELESS_MODE:
			statusTemplate = getContext().getString(R.string.usb_test_plug_wireless_status);
			break;
		default:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_both_status);
			break;
		}
		
		// Fills the mode's status template with the text for the current receiver state.
		results.append(String.format(statusTemplate, getPlugStatusText(usbReceiver.getState())));
		setResults(results.toString());
		
		// The branches below mirror the counting switch, so a mode-matching plug moves on to
		// waitUnplugged whether or not it was counted. Any other state, including a cable of the
		// wrong type, polls again later.
		if (this.getSystemResult() == TestResult.TestExecutionResult.PASS) {
			nextState = new TestState(this, "UPDATE_PLUG_STATUS", "updatePlugStatus");
		} else if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_WIRELESS && mode == Mode2.WIRELESS_MODE) {
			nextState = new TestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged");
		} else if ((usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB || usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC) && mode == Mode2.BOTH_MODE) {
			nextState = new TestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged");
		} else if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB && mode == Mode2.USB_MODE) {
			nextState = new TestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged");
		} else if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC && mode == Mode2.AC_MODE) {
			nextState = new TestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged");
		} else {
			nextState = new TimerTestState(this, "WAIT_FOR_USB_PLUG", "waitPlugged", 250);
		}

		return nextState;
	}

	/**
	 * Counts an unplug once the receiver reports none of the plugged values, then returns to
	 * waitPlugged, or goes to updatePlugStatus when an unplug goal is reached.
	 */
	public TestState waitUnplugged() {
		TestState nextState = null;
		StringBuilder results = new StringBuilder();

		setDetailsImage(plugImage);
			
		// Same -1 guard as in waitPlugged.
		if (usbReceiver.getState() == -1) {
			return new TimerTestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged", 100);
		}

		String usbPluggedLedInstructions = deviceDescriptor.getUsbPluggedLedInstructions();
		if (usbPluggedLedInstructions != null) { 
			results.append(usbPluggedLedInstructions);
			results.append("<br>");
			results.append("<br>");
		}
		
		// From API 17 a wireless reading also counts as plugged; below it only USB and AC do. Any
		// other value, such as 0, counts as an unplug.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_USB
					&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_AC
					&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				unplugCount++;
				counted = false;
			}
		} else {
			if (usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_USB && usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_AC) {
				unplugCount++;
				counted = false;
			}
		}


		if (usbGoalIsPlug) {
			results.append(String.format(getContext().getString(R.string.usb_plug_test_count), plugCount));
		} else {
			results.append(String.format(getContext().getString(R.string.usb_unplug_test_count), unplugCount));
		}

		results.append("<br>");
		results.append("<br>");

		// Pass for unplug goals; for example, a goal of 2 passes on the second unplug.
		if (!usbGoalIsPlug && unplugCount >= plugCountGoal) {
			setSystemResult(TestResult.TestExecutionResult.PASS);
			results = appendResultSuffix(results);
		}

		int resultsStringId;

		// The prompt names the cable that is still attached.
		if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC) {
			resultsStringId = R.string.usb_unplug_test_waiting_for_charger_cable_unplug;
		} else if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB) {
			resultsStringId = R.string.usb_unplug_test_waiting_for_unplug;
		} else if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_WIRELESS ) {
			resultsStringId = R.string.usb_unplug_test_waiting_for_wireless_unplug;
		}
		else {
			resultsStringId = R.string.usb_unplug_test_waiting_for_usb_or_charger_cable_unplug;
		}
		results.append(getContext().getString(resultsStringId));

		results.append("<br>");
		results.append("<br>");
		
		String statusTemplate;
		
		switch (mode) {
		
		
		case AC_MODE:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_ac_status);
			break;
		case WIRELESS_MODE:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_wireless_status);
			break;
		case USB_MODE:
			statusTemplate = getContext().getString(R.string.usb_test_plug_usb_status);
			break;
		default:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_both_status);
			break;
		}
		
		results.append(String.format(statusTemplate, getPlugStatusText(usbReceiver.getState())));

		
		setResults(results.toString());

		// Once unplugged, control returns to waitPlugged at once; while any cable stays attached,
		// this state polls again on a timer.
		if (this.getSystemResult() == TestResult.TestExecutionResult.PASS) {
			nextState = new TestState(this, "UPDATE_PLUG_STATUS", "updatePlugStatus");
		} else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_USB 
					&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_AC
					&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				nextState = new TestState(this, "WAIT_FOR_USB_PLUG", "waitPlugged");
			} else {
				nextState = new TimerTestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged", 250);
			}
		}  else if (usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_USB && usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_AC) {
			nextState = new TestState(this, "WAIT_FOR_USB_PLUG", "waitPlugged");
		} else {
			nextState = new TimerTestState(this, "WAIT_FOR_USB_UNPLUG", "waitUnplugged", 250);
		}

		return nextState;
	}

	/**
	 * Runs for the rest of the test after a pass, polling on a timer and never returning another
	 * state. It keeps counting both edges, using counted to know whether the next edge is an
	 * unplug or a plug.
	 */
	public TestState updatePlugStatus() {
		TestState nextState;
		StringBuilder results = new StringBuilder();
	
		
		if (usbReceiver.getState() == -1) {
			return new TimerTestState(this, "UPDATE_PLUG_STATUS", "updatePlugStatus", 100);
		}

		String usbPluggedLedInstructions = deviceDescriptor.getUsbPluggedLedInstructions();
		// LED instructions are shown only while a counted cable is attached.
		if ( counted && usbPluggedLedInstructions != null) {
			results.append(usbPluggedLedInstructions);
			results.append("<br>");
			results.append("<br>");
		}

		// While not passing, the panel asks for removal if a cable is counted as attached, and for
		// insertion otherwise.
		if (getSystemResult() != TestResult.TestExecutionResult.PASS) {
			if(counted) {
				setDetailsImage(plugImage);
			}	else {
				setDetailsImage(insertImage);
			}
		}

		if (deviceDescriptor.hasPopupOnUsbPlug() && !counted) {
			results.append(getContext().getString(R.string.usb_plug_unplug_test_usb_popup));
			results.append("<br>");
			results.append("<br>");
		}

		// Unlike waitPlugged, USB_MODE here counts any USB reading, without the lastUsbState
		// check.
		if (counted) { 
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_USB
						&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_AC
						&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
					unplugCount++;
					counted = false;
				}
			} else {
				if (usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_USB
						&& usbReceiver.getState() != BatteryManager.BATTERY_PLUGGED_AC) {
					unplugCount++;
					counted = false;
				}
			}
		} else {
			switch (mode) {
			case AC_MODE:
					if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC) {
					plugCount++;
					counted = true;
				}
					break;

				case WIRELESS_MODE:
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) 
					{
						if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
							plugCount++;
							counted = true;
						}
					}
				break;
			case USB_MODE:
				if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB) {
					plugCount++;
					counted = true;
				}
				break;
			default:
				if (usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_USB || usbReceiver.getState() == BatteryManager.BATTERY_PLUGGED_AC) {
					plugCount++;
					counted = true;
				}
				break;
			}
		}

		// A FAIL is never changed back here. With allowPlugCountExceeded false, one edge past the
		// goal fails the test: with a goal of 1, unplugging and plugging again makes plugCount 2,
		// which is > 1.
		if (getSystemResult() != TestResult.TestExecutionResult.FAIL) {
			if (usbGoalIsPlug && !allowPlugCountExceeded && plugCount > plugCountGoal) {
				setSystemResult(TestResult.TestExecutionResult.FAIL);
			} else if (!usbGoalIsPlug && !allowPlugCountExceeded && unplugCount > plugCountGoal) {
				setSystemResult(TestResult.TestExecutionResult.FAIL);
			}
		}

		// The count text switches to the exceeded variant under the same condition that sets FAIL.
		if (usbGoalIsPlug) {
			if (!allowPlugCountExceeded && plugCount > plugCountGoal) {
				results.append(String.format(getContext().getString(R.string.usb_plug_test_count_exceeded), plugCount));
			} else {
				results.append(String.format(getContext().getString(R.string.usb_plug_test_count), plugCount));
			}
		} else {
			if (!allowPlugCountExceeded && unplugCount > plugCountGoal) {
				results.append(String.format(getContext().getString(R.string.usb_unplug_test_count_exceeded), unplugCount));
			} else {
				results.append(String.format(getContext().getString(R.string.usb_unplug_test_count), unplugCount));
			}
		}
		
		// The suffix is added on every poll, so it shows pass or fail text depending on the result
		// set above.
		results = appendResultSuffix(results);
		results.append("<br>");
		results.append("<br>");

		String statusTemplate;
		
		switch (mode) {
		
		
		case AC_MODE:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_ac_status);
			break;		
		case USB_MODE:
			statusTemplate = getContext().getString(R.string.usb_test_plug_usb_status);
			break;
		case WIRELESS_MODE:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_wireless_status);
			break;		
		default:
			statusTemplate =  getContext().getString(R.string.usb_test_plug_both_status);
			break;
		}
		
		results.append(String.format(statusTemplate, getPlugStatusText(usbReceiver.getState())));

		
		setResults(results.toString());

		// Always re-queued; this state has no exit of its own.
		nextState = new TimerTestState(this, "UPDATE_PLUG_STATUS", "updatePlugStatus", 250);

		return nextState;
	}

	/**
	 * Appends a dash and then the pass text for PASS, or the fail text for any other result, and
	 * returns the same builder.
	 */
	private StringBuilder appendResultSuffix(StringBuilder results) {
		results.append(" - ");
		if (this.getSystemResult() == TestResult.TestExecutionResult.PASS) {
			results.append(getContext().getString(R.string.pass_html));
		} else {
			results.append(getContext().getString(R.string.fail_html));
		}

		return results;
	}

	/**
	 * Maps a receiver state to display text. Wireless is recognized only from API 17, and anything
	 * unmatched, including 0 and -1, reads as unplugged.
	 */
	private String getPlugStatusText(int usbState) {
		String plugStatusText = "";

		if (usbState == BatteryManager.BATTERY_PLUGGED_AC || usbState == BatteryManager.BATTERY_PLUGGED_USB) {
			if (usbState == BatteryManager.BATTERY_PLUGGED_USB) {
				plugStatusText = getContext().getString(R.string.usb_test_plugged_usb);
			} else if (usbState == BatteryManager.BATTERY_PLUGGED_AC) {
				plugStatusText = getContext().getString(R.string.usb_test_plugged_ac);
			}
		}

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && usbState == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				plugStatusText = getContext().getString(R.string.usb_test_plugged_wireless);
		}
		

		if (plugStatusText.isEmpty()) {
			plugStatusText = getContext().getString(R.string.usb_test_unplugged);
		}

		return plugStatusText;
	}

	/**
	 * Turns broadcasts into a single plug state held in an AtomicInteger, written from onReceive
	 * and from ShadowTimer threads and read by the polling states. It stays -1 until the first
	 * relevant broadcast. Which intents are used depends on
	 * deviceDescriptor.verifyUsbStateIntent().
	 */
	class UsbStateReceiver extends BroadcastReceiver {
		private AtomicInteger state = new AtomicInteger(-1);
		/**
		 * Candidate state held back until its ShadowTimer expires, then copied into state.
		 */
		private AtomicInteger shadowState = new AtomicInteger(-1);
		private ShadowTimer shadowTimer = new ShadowTimer();

		@Override
		@SuppressLint("InlinedApi")
		public void onReceive(Context context, Intent intent) {
			logger.log(Logger.Level.DEBUG, "Handling intent in UsbPlugUnplugTest with action %1$s", intent.getAction());

			// A USB_STATE intent sets USB when connected and 0 otherwise. A connect also cancels
			// any pending shadowed state, so that state cannot later overwrite the USB reading.
			if (deviceDescriptor.verifyUsbStateIntent() && intent.getAction().equals(USB_STATE_INTENT)) {
				logger.log(Logger.Level.DEBUG, "Intent %1$s received with plug status %2$b", intent.getAction(),
						intent.getExtras().getBoolean("connected"));

				int internalstate = 0;
				if (intent.getExtras().getBoolean("connected")) {
					if (shadowTimer.isPending()) {
						shadowTimer.cancel();
					}
					internalstate = BatteryManager.BATTERY_PLUGGED_USB;
				}

				state.set(internalstate);
			}

			if (deviceDescriptor.verifyUsbStateIntent() && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int extrastate = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				logger.log(Logger.Level.DEBUG, "Intent %1$s received with plug status %2$d", intent.getAction(), extrastate);
				int internalstate;

				// registerReceiver with a null receiver returns the current sticky USB_STATE
				// intent, which tells a computer connection apart from a charger.
				Boolean usb_connected = ProDiagnosticsCore.getInstance().getApplicationContext()
						.registerReceiver(null, new IntentFilter(USB_STATE_INTENT)).getExtras().getBoolean("connected");

				// With no USB data connection, an AC or USB battery report is treated as AC; with
				// a data connection the state is USB whatever EXTRA_PLUGGED says.
				if ((extrastate == BatteryManager.BATTERY_PLUGGED_AC || extrastate == BatteryManager.BATTERY_PLUGGED_USB) && !usb_connected) {
					internalstate = BatteryManager.BATTERY_PLUGGED_AC;
				} else if (!usb_connected){
					if (extrastate == BatteryManager.BATTERY_PLUGGED_WIRELESS)
					{
						internalstate = BatteryManager.BATTERY_PLUGGED_WIRELESS;
					}
					else
					{
						internalstate = 0;
					}
				} else {
					internalstate = BatteryManager.BATTERY_PLUGGED_USB;
				}

				// With a positive refresh time only AC readings are delayed; with a negative one
				// every reading goes to a timer that does not wait; with zero every reading
				// applies at once. For example, with a refresh time of 500, an AC reading waits
				// 500 ms, and a USB_STATE connect arriving meanwhile cancels it.
				if (deviceDescriptor.getUsbMaximumRefreshTime() != 0 && (internalstate == BatteryManager.BATTERY_PLUGGED_AC
						|| deviceDescriptor.getUsbMaximumRefreshTime() <= 0)) {
					logger.log(Logger.Level.DEBUG, "Shadowing state %1$d", internalstate);
					shadowState.set(internalstate);
					if (shadowTimer.isPending()) {
						shadowTimer.cancel();
					}
					shadowTimer = new ShadowTimer();
					shadowTimer.start();
				} else {
					if (shadowTimer.isPending()) {
						shadowTimer.cancel();
					}
					state.set(internalstate);
				}
			}
			
			// Without USB-state verification the raw EXTRA_PLUGGED value is used, and a nonzero
			// refresh time delays every reading through a new ShadowTimer.
			if (!deviceDescriptor.verifyUsbStateIntent() && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int extrastate = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				int onlinestate = intent.getIntExtra(EXTRA_ONLINE, -1);

				if (deviceDescriptor.getUsbMaximumRefreshTime() == 0) {
					state.set(extrastate);
					// an "online" value of 10 is treated as a wireless charger
					if(onlinestate == 10 && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						state.set(BatteryManager.BATTERY_PLUGGED_WIRELESS);
					}
				} else {
					logger.log(Logger.Level.DEBUG, "Shadowing state %1$d", extrastate);
					shadowState.set(extrastate);
					if (shadowTimer.isPending()) {
						shadowTimer.cancel();
					}
					shadowTimer = new ShadowTimer();
					shadowTimer.start();
				}
			}
		}

		/**
		 * Returns -1 before any relevant broadcast; afterwards it returns 0 or a plugged value, or
		 * the raw EXTRA_PLUGGED value on the unverified path.
		 */
		public int getState() {
			return state.get();
		}

		/**
		 * One-shot thread that waits the configured refresh time, then copies shadowState into
		 * state unless cancelled first. pending is true from construction until the thread
		 * finishes or cancel is called.
		 */
		class ShadowTimer extends Thread {
			private final Object lock = new Object();
			private AtomicBoolean pending = new AtomicBoolean(true);

			@Override
			public void run() {
				super.run();

				try {
					synchronized (lock) {
						// Object.wait with the lock held lets cancel's notifyAll end the wait
						// early; a refresh time of zero or less skips the wait.
						if (deviceDescriptor.getUsbMaximumRefreshTime() > 0) {
							lock.wait(deviceDescriptor.getUsbMaximumRefreshTime());
						}
					}
				} catch (InterruptedException e) {
				}

				// If cancel's pending.set(false) runs before this check, the copy is skipped.
				synchronized (lock) {
					if (pending.get()) {
						logger.log(Logger.Level.DEBUG, "Setting shadow state");
						state.set(shadowState.get());
					}
				}

				pending.set(false);
			}

			public boolean isPending() {
				return pending.get();
			}

			/**
			 * Clears pending first, then wakes the waiting thread so that it exits without
			 * applying shadowState.
			 */
			public void cancel() {
				pending.set(false);
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}
	}

	@Override
	public TestTypes.TestType getTestType() {
		
		// Wireless mode reports itself as inductive charging, and every other mode as USB.
		if(mode == Mode2.WIRELESS_MODE)
			return TestTypes.TestType.INDUCTIVE_CHARGING;
		else	
			return TestTypes.TestType.USB;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public int getInstructionDialogMessage() {
		return R.string.usb_plug_test_instruction_dialog;
	}



}

/*
 * Button test that expects the app switch key, runs in ButtonTestActivity and reports that it runs
 * in the background. Its ignored keys depend on the current device descriptor, so the same test
 * passes over different keys on different devices.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.AlcatelOneTouchFierce4DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.Htc10DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.MotorolaDroidTurboDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.ZTEAvidTrioDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.ZTEZmaxProDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test to test whether the task manager button is working properly
 *
 */
public class TaskManagerButtonTest extends ButtonTest {
	
	@Override
	public void init() {
		super.init();
		
		DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		setName(R.string.task_manager_button_test_label);
		setDescription(R.string.task_manager_button_test_press_key);
		setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_task_manager_button.png"));
		setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_task_manager_button.png"));
		setDetailsImage("images/test_panels/task_manager_button_test.png");
	}
	
	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return ButtonTestActivity.class;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.TASK_MANAGER_BUTTON;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

	/**
	 * InlinedApi is suppressed because KEYCODE_APP_SWITCH is a platform constant that gets copied
	 * into the build.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected int getKeyCode() {
		return KeyEvent.KEYCODE_APP_SWITCH;
	}
	
	/**
	 * Builds a new list on each call and reads the current descriptor again each time. The sleep
	 * key is always ignored. The home key is added for four listed descriptor types, and key code
	 * 260 for one further type.
	 */
	@Override
	public List<Integer> getIgnoredKeyCodes() {
		List<Integer> ignoredKeyCodes = new ArrayList<Integer>();
		
		ignoredKeyCodes.add(KeyEvent.KEYCODE_SLEEP);
		
		if(DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof Htc10DeviceDescriptor || 
		   DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof ZTEZmaxProDeviceDescriptor ||
		   DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof AlcatelOneTouchFierce4DeviceDescriptor ||
		   DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof ZTEAvidTrioDeviceDescriptor){			
				// Home key presses are ignored on these devices
				ignoredKeyCodes.add(KeyEvent.KEYCODE_HOME);
			}
		if(DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof MotorolaDroidTurboDeviceDescriptor){
			// A raw key code with no named constant here; it is ignored only on that descriptor
			// type.
			ignoredKeyCodes.add(260);
		}
		
		return ignoredKeyCodes;
	}
	
	@Override
	protected String getKeyPressCountString() {
		return getContext().getString(R.string.task_manager_button_test_key_count);
	}
	
	/**
	 * Resource id of the text shown in this test's instruction dialog.
	 */
	@Override
	public int getInstructionDialogMessage() {
		return R.string.task_manager_button_test_instruction_dialog;
	}

	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
	
	@Override
	public boolean doesRunInBackground() {
		return true;
	}
}

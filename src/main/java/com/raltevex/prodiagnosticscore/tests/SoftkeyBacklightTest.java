/*
 * Shows the instruction text for the softkey backlight check in SoftkeyBacklightTestActivity. The
 * text is chosen from device descriptor flags. The only state, showInstructions, sets PASS before
 * any text and then returns no further state.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.visualcontrol.SoftkeyBacklightTestActivity;

/**
 * Shows the instructions for checking the softkey backlight, depending on how the device turns
 * the backlight on.
 */
public class SoftkeyBacklightTest extends Test {

	private DeviceDescriptor deviceDescriptor;
	
	@Override
	public void init() {
		super.init();
		deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		setName(R.string.softkey_backlight_test_label);
		setDescription(R.string.softkey_backlight_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_softkey_backlight.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_softkey_backlight.png"));				
		setDetailsImage("images/test_panels/softkey_backlight_test.png");
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return SoftkeyBacklightTestActivity.class;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.SOFTKEY_BACKLIGHT;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}

	@Override
	public TestState getFirstRunState() {		
		return new TestState(this, "SHOW_INSTRUCTIONS", "showInstructions");
	}
	
	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public void teardown() {

	}

	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
	
	/**
	 * The system result is PASS whatever the flags are; the text below only guides the user.
	 */
	public TestState showInstructions() {
		setSystemResult(TestResult.TestExecutionResult.PASS);
		
		// Flags are checked in this order: touch, light sensor, button press. Each true flag calls
		// setResults with its own text, so the button press text is set last when several apply.
		// With no flag true, no text is set here.
		if(deviceDescriptor.doesSoftkeyBacklightRequiresScreenTouch()){
			setResults(getContext().getString(R.string.softkey_backlight_test_touch_screen));
		}
		
		if(deviceDescriptor.isSoftkeyBacklightControlledByLightSensor()){
			setResults(getContext().getString(R.string.softkey_backlight_test_light_sensor));
			// Only the light sensor case also switches the details image, replacing the softkey
			// panel set in init.
			setDetailsImage("images/test_panels/light_sensor_test.png");
		}
		
		if(deviceDescriptor.doesSoftkeyBacklightRequiresButtonPress()){
			setResults(getContext().getString(R.string.softkey_backlight_test_button_press));
		}		
		return null;
	}
}

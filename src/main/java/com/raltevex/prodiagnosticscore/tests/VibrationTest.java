/*
 * Registers a vibration test whose only state writes the initial result text, sets the system
 * result to PASS and returns null; the screen it uses is VibrationTestActivity. In operator audit
 * runs, setup supplies the NoVibration audit mode when none has been chosen, and
 * getValidTestAuditModes lists that mode and RandomVibration as the accepted ones.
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
import com.raltevex.prodiagnosticscore.visualcontrol.VibrationTestActivity;

import java.util.ArrayList;
import java.util.List;

public class VibrationTest extends Test {

	/**
	 * Audit mode names; the same two strings are returned by getValidTestAuditModes.
	 */
	public static final String AUDIT_MODE_NO_VIBRATION = "NoVibration";
	public static final String AUDIT_MODE_RANDOM_VIBRATION = "RandomVibration";


	@Override
	public void init(){
		super.init();

		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		setName(R.string.vibration_test_label);
		setDescription(R.string.vibration_test_description);

		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_vibrate.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_vibrate.png"));

		setDetailsImage("images/test_panels/vibrate_test.png");
	}

	@Override
	public boolean doesRunInBackground() {
		return true;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {

		return VibrationTestActivity.class;
	}

	@Override
	public void setup(){
		super.setup();

		// Fills in a mode only when none is set, so a mode chosen before setup is kept;
		// super.setup runs first.
		if(isOperatorAuditTest()){
			if(getAuditMode() == null){
				setAuditMode(AUDIT_MODE_NO_VIBRATION);
			}
		}
	}


	@Override
	public TestState getFirstRunState(){

	    TestState vibrateState = new TestState(this,"VIBRATE_TEST","vibrate");
	    return vibrateState;


	}



	/**
	 * Sets PASS as soon as this state runs, with no check of its own, and returns null as the next
	 * state.
	 */
	public TestState vibrate(){
		setResults(getContext().getString(R.string.vibration_test_initial_result));
		setSystemResult(TestResult.TestExecutionResult.PASS);
		return null;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.VIBRATOR;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public TestSupport getTestSupport(){
		return TestSupport.ENABLED;
	}

    @Override
	public List<String> getValidTestAuditModes(){
		// Builds a new list on each call, so a caller that changes it does not affect later calls.
		List<String> auditModes = new ArrayList<String>();
		auditModes.add(AUDIT_MODE_NO_VIBRATION);
		auditModes.add(AUDIT_MODE_RANDOM_VIBRATION);
		return auditModes;
	}

    @Override
	public int getInstructionDialogMessage(){
		return R.string.vibration_test_instruction_dialog;

	}

	@Override
	public boolean isImageAutoRotate(){
		return false;
	}

	@Override
	public boolean supportsOperatorAuditTesting(){
		return true;
	}

	@Override
	public void teardown(){

	}


}

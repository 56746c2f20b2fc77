/*
 * Reports whether NFC is switched off: the result is PASS while the adapter is disabled and FAIL
 * while it is enabled. The activity supplies the adapter through setNfcAdapter, and this must
 * happen before getFirstRunState, because a null adapter ends the test with a no-NFC message.
 * waitActivityResume checks the adapter every 250 and always schedules itself again, so the shown
 * result follows the adapter each time it is checked, until the framework stops the test.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.nfc.NfcAdapter;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.NfcOffTestActivity;

/**
 * 
 * Test whether or not the NFC functionality is disabled.
 * The test passes while the NFC adapter is off and fails while it is on.
 */
public class NfcOffTest extends Test implements NfcOffTestActivity.NfcOffTestInterface {

    
	/**
	 * Set only through setNfcAdapter by the activity; a null value here means the device has no
	 * NFC.
	 */
	private NfcAdapter             nfcAdapter;
	
	
	@Override
	public void init() {
		
		super.init();
		
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		setName(R.string.nfc_off_test_label);
		setDescription(R.string.nfc_off_test_description);
		
		setDetailsImage("images/test_panels/nfc_test.png");
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
	}
	

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		
		return(NfcOffTestActivity.class);
	}

	
	@Override
	public TestState getFirstRunState() {

		if (nfcAdapter == null) {
			
			setResults(getContext().getString(R.string.nfc_test_no_nfc_present));
			
			return(null);
		}
		
		// The first check waits 250 before reading the adapter state.
		return(new TimerTestState(this, "WAITING_FOR_ACTIVITY_RESUME", "waitActivityResume", 250));
	}
	
	
	public TestState waitActivityResume() {
		
		// The adapter state is read anew on every poll, so switching NFC on or off changes the
		// result at the next check.
		if (!nfcAdapter.isEnabled()) {
			
			// the adapter is supposed to be off for this test
			showDisabledResult();
			setSystemResult(TestResult.TestExecutionResult.PASS);
			
			// After a PASS it keeps polling, so a later switch-on turns the result into FAIL.
			return(new TimerTestState(this, "WAITING_FOR_ACTIVITY_RESUME", "waitActivityResume", 250));
		}
		 
		// but it's not so the test fails
		showEnableResult();
		setSystemResult(TestResult.TestExecutionResult.FAIL);
		
		// After a FAIL it keeps polling, so switching NFC off later turns the result into PASS.
		return(new TimerTestState(this, "WAITING_FOR_ACTIVITY_RESUME", "waitActivityResume", 250));
	}

	
	private void showDisabledResult() {
		
		setResults(getContext().getString(R.string.nfc_off_test_disabled) + " - " + getContext().getString(R.string.pass_html));
	}
	
	private void showEnableResult() {
		
		setResults(getContext().getString(R.string.nfc_test_nfc_enable) + " - " + getContext().getString(R.string.fail_html));
	}


	@Override
	public void teardown() {
		
	}


	@Override
	public TestTypes.TestType getTestType() {

		return(TestTypes.TestType.NFC);
	}


	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}


	@Override
	public TestState getPreconditionState() {
		return null;
	}


	@Override
	public boolean isSuspendable() {
		return true;
	}


	@Override
	public void setNfcAdapter(NfcAdapter nfcAdapter) {
		
		this.nfcAdapter = nfcAdapter;
		
		
	}
}

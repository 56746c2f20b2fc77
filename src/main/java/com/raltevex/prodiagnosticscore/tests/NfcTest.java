/*
 * Runs a two-way NFC exchange as a chain of framework states, choosing its path by platform level.
 * From API 14 up it uses NfcTestAPI14Activity, first waits for the device to send its message,
 * then waits for one to come back. Below 14 it uses NfcTestActivity and only reads, showing the
 * jig instruction. The NfcTestInterface callbacks set the present, enabled, sent and received
 * flags and the strings, which the polling steps read and buildStatusHtml turns into a running
 * status. setup clears the flags before each run, while the present and enabled values are kept
 * from the last callback.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.NfcTestAPI14Activity;
import com.raltevex.prodiagnosticscore.visualcontrol.NfcTestActivity;

public class NfcTest extends Test implements NfcTestActivity.NfcTestInterface {

	private boolean nfcMessageReceived;
	private boolean nfcMessageSent;
	private boolean nfcReadFailed;
	
	private boolean readyToRead;
	
	private String nfcTestString;
	private String receivedNfcMessage;
	
	private boolean nfcPresent;
	private boolean nfcEnabled;
	
	/**
	 * Captured in init and used by getActivityClass, the state chain and the text builders to pick
	 * the API 14 path or the older one.
	 */
	private int apiLevel;
	private DeviceDescriptor deviceDescriptor;

	@Override
	public void init() {
		super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		setName(R.string.nfc_test_label);
		setDescription(R.string.nfc_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
		
		apiLevel = Build.VERSION.SDK_INT;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		
		// getFirstRunState uses the same API 14 threshold, so the chosen activity and the first
		// state always agree on whether a write step happens.
		if(apiLevel >= 14)
			return NfcTestAPI14Activity.class;
		
		return NfcTestActivity.class;
	}

	@Override
	public void setup() {
		super.setup();

		readyToRead = false;
		nfcMessageSent = false;
		nfcMessageReceived = false;
		nfcReadFailed = false;
	}

	@Override
	public TestState getFirstRunState() {
		
		if(!nfcPresent){
			setResults(getContext().getString(R.string.nfc_test_no_nfc_present));
			return null;
		}
		
		// Unlike the passive test, a disabled radio ends the run at once with a message and no
		// pass or fail.
		if(!nfcEnabled){
			setResults(getContext().getString(R.string.nfc_test_nfc_disable));
			return null;
		}
		
		if(apiLevel >= 14)
			return new TestState(this, "SETUP_NFC_WRITE", "setupNfcWrite");
		
		return new TestState(this, "SETUP_NFC_READ", "setupNfcRead");
	}

	/**
	 * Reached only on the API 14 path; at this point the status block shows both sent and received
	 * as waiting.
	 */
	public TestState setupNfcWrite(){
		StringBuilder sb = new StringBuilder();
		
		sb.append(buildStatusHtml());
		sb.append(getContext().getString(R.string.nfc_test_send_instruction));
		sb.append("<br><br>");
		sb.append(getContext().getString(R.string.nfc_test_waiting_to_send));
		
		setResults(sb.toString());
		return new TestState(this, "WAIT_FOR_WRITE", "waitForNfcWrite");
	}
	
	/**
	 * Returns a plain state rather than the timer state the read loop uses, and keeps re-entering
	 * itself until sentNfcMessage(true) arrives.
	 */
	public TestState waitForNfcWrite(){
		
		if(nfcMessageSent)
			return new TestState(this, "SETUP_NFC_READ", "setupNfcRead");

		return new TestState(this, "WAIT_FOR_WRITE", "waitForNfcWrite");
	}
	
	public TestState setupNfcRead(){
		StringBuilder sb = new StringBuilder();
		
		// From here on, isReadyToRead reports true.
		readyToRead = true;
		
		if(apiLevel >= 14){
			sb.append(buildStatusHtml());
			sb.append(getContext().getString(R.string.nfc_test_receive_instruction));
			sb.append("<br><br>");
		} else {
			sb.append(getContext().getString(R.string.nfc_test_read_instruction_on_jig));
			sb.append("<br><br>");
		}
		
		sb.append(getContext().getString(R.string.nfc_test_waiting_to_receive));
		
		setResults(sb.toString());
		return new TestState(this, "WAIT_FOR_READ", "waitForNfcRead");
	}
	
	public TestState waitForNfcRead(){
		StringBuilder sb = new StringBuilder();
		
		if(!nfcEnabled){
			setResults(getContext().getString(R.string.nfc_test_nfc_disable));
			return null;
		}
		
		if(nfcMessageReceived){
			
			// An exact match with nfcTestString passes; that string is whatever setNfcTestString
			// last stored.
			if(receivedNfcMessage.equals(nfcTestString)){
				return new TestState(this, "SUCCESS", "testPassing");
			} else if(receivedNfcMessage.equals("")){
				nfcMessageReceived = false;
				
				if(apiLevel >= 14){
					sb.append(buildStatusHtml());
					sb.append(getContext().getString(R.string.nfc_test_receive_instruction));
				} else {
					sb.append(getContext().getString(R.string.nfc_test_read_instruction_on_jig));
				}
				
				sb.append("<br><br>");
				sb.append(getContext().getString(R.string.nfc_test_write_first));
				sb.append("<br><br>");
				sb.append(getContext().getString(R.string.nfc_test_waiting_to_receive));
				
				setResults(sb.toString());
				return new TimerTestState(this, "WAIT_FOR_READ", "waitForNfcRead", 250);
			} else if(receivedNfcMessage.contains("This is an NFC playback test")){

				// A message that contains the literal marker text but does not equal nfcTestString
				// counts as a partial match. The flag is cleared and the test keeps waiting rather
				// than failing.
				nfcMessageReceived = false;
				
				if(apiLevel >= 14){
					sb.append(buildStatusHtml());
					sb.append(getContext().getString(R.string.nfc_test_receive_instruction));
				} else {
					sb.append(getContext().getString(R.string.nfc_test_read_instruction_on_jig));
				}
				
				sb.append("<br><br>");
				sb.append(getContext().getString(R.string.nfc_test_partial_match));
				sb.append("<br><br>");
				sb.append(getContext().getString(R.string.nfc_test_waiting_to_receive));
				
				setResults(sb.toString());
				return new TimerTestState(this, "WAIT_FOR_READ", "waitForNfcRead", 250);
				
			}
			
			// Any other non-empty message fails; nfcReadFailed makes the status block show the
			// received line as failed.
			nfcReadFailed = true;
			return new TestState(this, "FAIL", "testFailling");
		}
		
		// Nothing has been received yet, so this step re-enters itself on a 250 timer.
		return new TimerTestState(this, "WAIT_FOR_READ", "waitForNfcRead", 250);
		
	}
	
	/**
	 * On the API 14 path the status block shows sent and received as pass above the success text;
	 * the older path uses a one-line pass message.
	 */
	public TestState testPassing(){
		StringBuilder resultsText = new StringBuilder();
		
		if(apiLevel >= 14){
			resultsText.append(buildStatusHtml());
			resultsText.append(getContext().getString(R.string.nfc_test_sucess));
		} else {
			resultsText.append(getContext().getString(R.string.nfc_test_sucess));
			resultsText.append(" - ");
			resultsText.append(getContext().getString(R.string.pass_html));
		}
		
		setSystemResult(TestResult.TestExecutionResult.PASS);
		setResults(resultsText.toString());
		
		return null;
	}
	
	public TestState testFailling(){
		StringBuilder resultsText = new StringBuilder();
		
		if(apiLevel >= 14){
			resultsText.append(buildStatusHtml());
			resultsText.append(getContext().getString(R.string.nfc_test_fail_read));
		} else {	
			resultsText.append(getContext().getString(R.string.nfc_test_fail_read));
			resultsText.append(" - ");
			resultsText.append(getContext().getString(R.string.fail_html));
		}
		
		setSystemResult(TestResult.TestExecutionResult.FAIL);
		setResults(resultsText.toString());
		
		return null;
	}
	
	
	/**
	 * Builds the two status lines shown on the API 14 path. The received line shows fail ahead of
	 * pass, and pass ahead of waiting, so after a failed read it shows fail even though the
	 * received flag is still true. For example, sent true with nothing received gives sent pass
	 * and received waiting.
	 */
	private String buildStatusHtml(){
		StringBuilder status = new StringBuilder();

        if (deviceDescriptor.doesNfcRequiresBackCover()){
            status.append(getContext().getString(R.string.nfc_passive_test_back_cover_instruction));
            status.append("<br>");
            status.append("<br>");
        }

		status.append(getContext().getString(R.string.nfc_test_message_sent));
		status.append(" - ");
		
		if(nfcMessageSent)
			status.append(getContext().getString(R.string.pass_html));
		else
			status.append(getContext().getString(R.string.waiting_html));
		
		status.append("<br>");
		
		status.append(getContext().getString(R.string.nfc_test_message_received));
		status.append(" - ");
		
		if(nfcReadFailed)
			status.append(getContext().getString(R.string.fail_html));
		else if(nfcMessageReceived)
			status.append(getContext().getString(R.string.pass_html));
		else
			status.append(getContext().getString(R.string.waiting_html));
		
		status.append("<br><br>");
		
		
		return status.toString();
	}

	@Override
	public String getNfcTestString() {
		return nfcTestString;
	}

	@Override
	public void setNfcTestString(String testString) {
		nfcTestString = testString;
	}

	@Override
	public void receivedNfcMessage(boolean received) {
		this.nfcMessageReceived = received;
	}

	@Override
	public void sentNfcMessage(boolean sent) {
		this.nfcMessageSent = sent;
	}

	@Override
	public void saveNfcMessageReceive(String testString) {
		receivedNfcMessage = testString;
	}

	@Override
	public void setNfcPresentState(boolean isNfcPresent) {
		nfcPresent = isNfcPresent;
	}

	@Override
	public void setNfcEnableState(boolean isNfcEnabled) {
		nfcEnabled = isNfcEnabled;
		
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.NFC;
	}

	@Override
	public TestSupport getTestSupport() {
		return TestSupport.ENABLED;
	}
	
	@Override
	public boolean isReadyToRead() {
		return readyToRead;
	}
	
	@Override
	public int getCurrentApi() {
		return apiLevel;
	}
	
	@Override
	public boolean doesRunInBackground() {
		return true;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public void teardown() {
		// Nothing to be done
		
	}

}

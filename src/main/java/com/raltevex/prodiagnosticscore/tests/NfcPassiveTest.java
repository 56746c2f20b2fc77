/*
 * Runs a tag-read NFC check as a chain of framework states. The first-run state checks the NFC
 * flags and, if needed, waits for NFC to be switched on. It then shows read instructions and polls
 * until a message arrives, comparing it with the string given by the testString argument. The NFC
 * state and the received message reach the test only through the NfcTestInterface callbacks, which
 * write the fields that the polling steps read. setup must run before each run so the read and
 * result flags start false; nfcPresent and nfcEnabled are not reset there and keep the last
 * reported values.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.ContextWrapper;
import android.os.Build;
import android.os.Vibrator;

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
import com.raltevex.prodiagnosticscore.visualcontrol.NfcTestActivity;

/*****
 This is a non-p2p test for the NFC radio: it reads a tag and
 compares its message with the expected test string.
 *****/
public class NfcPassiveTest extends Test implements NfcTestActivity.NfcTestInterface {
	
	/**
	 * Set only by the testString argument; a match against it is the single pass condition in
	 * waitForNfcRead.
	 */
	private String expectedTestString;

	private boolean nfcMessageReceived;
	private boolean nfcMessageSent;
	private boolean nfcReadFailed;
	
	/**
	 * Turned on in setupNfcRead and reported through isReadyToRead, so the read side can tell that
	 * the instructions are on screen.
	 */
	private boolean readyToRead;
	
	private String nfcTestString;
	private String receivedNfcMessage;
	
	private boolean nfcPresent;
	private boolean nfcEnabled;
	
	private int apiLevel;
	
	private Vibrator vibrator;

    /**
     * Default vibration length for a successful read; the vibrateTimeInMs argument replaces it.
     */
    private long vibrateTimeInMs = 250;

    private DeviceDescriptor deviceDescriptor;

	@Override
	public void init() {
		super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		setName(R.string.nfc_passive_test_label);
		setDescription(R.string.nfc_passive_test_description);
		setDetailsImage("images/test_panels/nfc_test.png");
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
		
		apiLevel = Build.VERSION.SDK_INT;
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return NfcTestActivity.class;
	}

	@Override
	public void setup() {
		super.setup();

		readyToRead = false;
		nfcMessageSent = false;
		nfcMessageReceived = false;
		nfcReadFailed = false;
		
		// Looked up on every setup; waitForNfcRead skips the vibration when this is null.
		vibrator = (Vibrator)getContext().getSystemService(ContextWrapper.VIBRATOR_SERVICE);
	}
	
	@Override
	public boolean setArgument(Argument a) {
		// Each branch claims its argument by returning true; any other name falls through to the
		// parent class.
		if(a.equals("testString")){
			expectedTestString = (String)Argument.getArgumentValue(a);
			return true;
		} else if (a.equals("vibrateTimeInMs")){
            vibrateTimeInMs = Argument.getIntegerValue(a.getValue()).intValue();
            return true;
        }
		return super.setArgument(a);
	}

	@Override
	public TestState getFirstRunState() {
		
		// Without NFC hardware the test shows a message and returns no next state, so no pass or
		// fail is set.
		if(!nfcPresent){
			setResults(getContext().getString(R.string.nfc_test_no_nfc_present));
			return null;
		}
		
		// A disabled radio is not a failure here: the test shows the disabled message and keeps
		// re-entering waitingForNFCToEnable on a 100 timer until setNfcEnableState reports true.
		if(!nfcEnabled){
			setResults(getContext().getString(R.string.nfc_test_nfc_disable));
			return new TimerTestState(this, "WAITINF_NFC_ENABLE", "waitingForNFCToEnable", 100);
		}
		
		return new TestState(this, "SETUP_NFC_READ", "setupNfcRead");
	}
	
	public TestState waitingForNFCToEnable(){
		
		if(!nfcEnabled)
			return new TimerTestState(this, "WAITINF_NFC_ENABLE", "waitingForNFCToEnable", 100);
		
		return new TestState(this, "SETUP_NFC_READ", "setupNfcRead");
	}

	public TestState setupNfcRead(){
		StringBuilder sb = new StringBuilder();
		
		readyToRead = true;

        // The back-cover line is added only for devices whose descriptor asks for it, and it goes
        // ahead of the read instructions.
        if (deviceDescriptor.doesNfcRequiresBackCover()) {
            sb.append(getContext().getString(R.string.nfc_passive_test_back_cover_instruction));
            sb.append("<br><br>");
        }

		sb.append(getContext().getString(R.string.nfc_passive_test_tag_read_instruction));
		sb.append("<br><br>");
		sb.append(getContext().getString(R.string.nfc_passive_test_waiting_to_read));
		
		setResults(sb.toString());
		return new TestState(this, "WAIT_FOR_READ", "waitForNfcRead");
	}
	
	public TestState waitForNfcRead(){
		
		// If NFC is switched off while waiting, the test stops with the disabled message and sets
		// no pass or fail.
		if(!nfcEnabled){
			setResults(getContext().getString(R.string.nfc_test_nfc_disable));
			return null;
		}
		
		if(nfcMessageReceived){
			
			// The comparison is exact and case-sensitive; for example, an expected "ABC" against a
			// read "abc" goes to testFailling.
			if(receivedNfcMessage.equals(expectedTestString)){
				if (vibrator != null){
                    vibrator.vibrate(vibrateTimeInMs);
                }
				return new TestState(this, "SUCCESS", "testPassing");
			}
			
			nfcReadFailed = true;
			return new TestState(this, "FAIL", "testFailling");
		}
		
		// No message has arrived yet, so this step re-enters itself on a 250 timer.
		return new TimerTestState(this, "WAIT_FOR_READ", "waitForNfcRead", 250);
		
	}
	
	public TestState testPassing(){
		String statusHtml = getContext().getString(R.string.nfc_passive_test_sucess);
		String passHtml = getContext().getString(R.string.pass_html);
		
		setSystemResult(TestResult.TestExecutionResult.PASS);
		setResults(statusHtml + " - " + passHtml);
		
		return null;
	}
	
	/**
	 * Shows both strings in bold brackets so the operator can see how the read value differs from
	 * the expected one.
	 */
	public TestState testFailling(){
		String statusHtml = getContext().getString(R.string.nfc_passive_test_fail);
		String failHtml = getContext().getString(R.string.fail_html);
		String expectedMsg = getContext().getString(R.string.nfc_passive_test_expected);
		String expected = expectedTestString;
		String readMsg = getContext().getString(R.string.nfc_passive_test_read);
		String read = receivedNfcMessage;
		
		setSystemResult(TestResult.TestExecutionResult.FAIL);
		
		setResults(statusHtml + " - " + failHtml + "<br><br>" + 
				expectedMsg + " [<b>" + expected + "</b>]<br>" +
				readMsg + " [<b>" + read + "</b>]");
		
		return null;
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

/*
 * Echoes NFC messages in an endless loop: setupNfcRead arms a read, waitForNfcRead polls every 250
 * until the activity reports a message, setupNfcWrite queues that same text to send, and
 * waitForNfcWrite waits until a send is reported before the loop goes back to reading. The
 * activity takes part only through the NfcTestInterface callbacks, which set the flags and strings
 * these states read. setNfcPresentState must be called before getFirstRunState, because nfcPresent
 * starts false and the test would stop at once. No code shown here records a pass or fail result.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.NfcTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.NfcTestJigActivity;

/**
 * 
 * NFC jig test: repeatedly reads an NFC message and then sends the received message back.
 * Requires API level 14 or higher and an NFC adapter on the device.
 */
public class NfcJigTest extends Test implements NfcTestActivity.NfcTestInterface {

	/**
	 * Text that getNfcTestString hands to the activity; it is empty after setup until a message
	 * has been received.
	 */
	private String                   messageToSend;
	private String                   receivedMessage;
	private int                      apiLevel;

	private boolean                  nfcPresent;
	private boolean                  nfcEnabled;
	
	private boolean                  messageReceived;
	private boolean                  messageSent;
	/**
	 * True only between setupNfcRead and setupNfcWrite; isReadyToRead exposes it to the activity.
	 */
	private boolean                  readyToRead;
	
	
	@Override
	public void init() {
		super.init();
		
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
				
		setName(R.string.nfc_test_jig_label);
		setDescription(R.string.nfc_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_nfc.png"));

		// Captured once in init and reported through getCurrentApi.
		apiLevel = Build.VERSION.SDK_INT;
	}


	@Override
	public Class<? extends TestActivity> getActivityClass() {
		
		return(NfcTestJigActivity.class);
	}


	@Override
	public void setup() {
		super.setup();

		messageToSend = "";
		receivedMessage = "";
		messageReceived = false;
		messageSent = false;
		readyToRead = false;
	}


	@Override
	public TestState getFirstRunState() {

		StringBuilder messageBuilder = new StringBuilder();
		
		// Below API 14 the test stops with no next state and shows the level; for example, it ends
		// with "... 10" on API 10.
		if (apiLevel < 14) {
			 setResults(messageBuilder.append(getContext().getString(R.string.nfc_test_jig_bad_phone)).
					      append("<br>").
					      append(getContext().getString(R.string.nfc_test_jig_wrong_api)).
					      append(" ").
					      append(apiLevel).
					      toString());
			 
			 return(null);

		} else if (nfcPresent == false) {
			
			setResults(messageBuilder.append(getContext().getString(R.string.nfc_test_jig_bad_phone)).
					   append("<br>").
					   append(getContext().getString(R.string.nfc_test_no_nfc_present)).
					   toString());
			
			return(null);
		}
		
		return(new TestState(this, "SETUP_READ", "setupNfcRead"));
	}

	
	public TestState setupNfcRead() {
		
		readyToRead = true;
		// Clears any earlier received flag so that waitForNfcRead waits for a new message.
		messageReceived = false;
		
		setResults(getContext().getString(R.string.nfc_test_jig_waiting_to_receive) + "<br><br>" + getContext().getString(R.string.nfc_test_jig_receive_instruction));

		return(new TestState(this, "WAIT_FOR_READ", "waitForNfcRead"));
	}

	
	public TestState waitForNfcRead() {
		
		if (messageReceived == true) {
			
			return(new TestState(this, "SETUP_WRITE", "setupNfcWrite"));
		}
		
		return(new TimerTestState(this, "WAIT_FOR_READ", "waitForNfcRead", 250));
	}

	
	public TestState setupNfcWrite() {
		
		readyToRead = false;
		// Clears the sent flag so waitForNfcWrite waits for this send, and stops reading while
		// sending.
		messageSent = false;

		// The text sent back is exactly the last text received, which makes this step an echo.
		messageToSend = receivedMessage;
		
		setResults(getContext().getString(R.string.nfc_test_jig_waiting_to_send) + "<br><br>" + getContext().getString(R.string.nfc_test_jig_send_instruction));

		return(new TestState(this, "WAIT_FOR_WRITE", "waitForNfcWrite"));
	}
	

	public TestState waitForNfcWrite() {
		
		if (messageSent == true) {
			
			return(new TestState(this, "SETUP_READ", "setupNfcRead"));
		}
		
		// Unlike waitForNfcRead, it returns itself as a plain TestState, not a timed one.
		return(new TestState(this, "WAIT_FOR_WRITE", "waitForNfcWrite"));
	}
	
	

	
	@Override
	public String getNfcTestString() {
		
		return (messageToSend);
	}


	@Override
	public void receivedNfcMessage(boolean received) {
		
		messageReceived = received;
	}


	@Override
	public void sentNfcMessage(boolean sent) {
		
		messageSent = sent;
	}


	@Override
	public void saveNfcMessageReceive(String s) {
		
		receivedMessage = s;
	}


	@Override
	public void teardown() {


	}

	@Override
	public void setNfcPresentState(boolean isPresent) {
		
		nfcPresent = isPresent;
	}


	@Override
	public void setNfcEnableState(boolean isEnabled) {
		
		nfcEnabled = isEnabled;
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
	public boolean isReadyToRead() {
		
		return(readyToRead);
	}


	@Override
	public int getCurrentApi() {
		
		return(apiLevel);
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
	public void setNfcTestString(String s) {
		
	}
}

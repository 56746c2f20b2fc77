/*
 * Shows a configured message and records a pass, but when SD-card verification is on (the default)
 * it first requires a mounted card; without one, it shows an insert-card message and stops without
 * setting a result. setup must run before getFirstRunState, because setup fetches the
 * external-storage object that the check uses.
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
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.ExternalStorage;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public class HTCMicrophonesTest extends Test {
	public static final String VERIFY_SD_CARD_ARGUMENT_NAME = "verifySDCardPresent";
	public static final String MESSAGE_ARGUMENT_NAME = "message";

	/**
	 * Defaults to true in the constructor, so the card check runs unless the verifySDCardPresent
	 * argument turns it off.
	 */
	private boolean verifySdCardPresent;
	private LocalizableString message;
	private ExternalStorage externalStorage;
	
	public HTCMicrophonesTest() {
		verifySdCardPresent = true;
		externalStorage = null;
	}

	@Override
	public void init() {
		super.init();
		DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		setName(R.string.htc_microphones_test_label);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
		setDetailsImage("images/test_panels/audio_record_test.png");

		// Replaced by the message argument when one is given.
		message = new LocalizableString();
	}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return BasicTestActivity.class;
	}
	
	@Override
	public void setup() {
		super.setup();
		externalStorage = ProDiagnosticsCore.getInstance().getExternalStorage();
	}
	
	@Override
	public boolean setArgument(Argument argument) {
		if (argument.equals(MESSAGE_ARGUMENT_NAME)) {
			// The value is cast to LocalizableString, so a value of another type throws
			// ClassCastException.
			message = (LocalizableString) Argument.getArgumentValue(argument);
			return true;
		}
		else if (argument.equals(VERIFY_SD_CARD_ARGUMENT_NAME)) {
			verifySdCardPresent = Argument.getBooleanValue(argument.getValue());
			return true;
		}

		return super.setArgument(argument);
	}

	@Override
	public TestState getFirstRunState() {
		if (verifySdCardPresent) {
			if (externalStorage.isSdCardMounted()) {
				return new TestState(this, "DISPLAY_MESSAGE", "displayMessage");
			}
			else {
				// Only the instruction text is set and no next state is returned, so the run ends
				// with no result.
				setResults(getContext().getString(R.string.htc_microphones_test_insert_sd_card));
				return null;
			}
		}
		
		return new TestState(this, "DISPLAY_MESSAGE", "displayMessage");
	}
	
	public TestState displayMessage() {
		// Passes regardless of the message content.
		setSystemResult(TestResult.TestExecutionResult.PASS);
		setResults(message.getString());
		return null;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}
	
	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.HTC_MICROPHONES_TEST;
	}

	@Override
	public void teardown() {

	}
	
	@Override
	public TestSupport getTestSupport() {
		// Reports the test as deprecated to the framework.
		return TestSupport.DEPRECATED;
	}	
}

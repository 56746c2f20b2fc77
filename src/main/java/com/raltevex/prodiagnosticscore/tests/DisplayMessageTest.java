/*
 * Shows a configured message and passes once a timer has run. setArgument writes the message,
 * delay, clipboard text, image rotation flag and button settings over the defaults set in init.
 * setup copies the clipboard text through an injected ClipboardHandler. showMessage then sets the
 * message as the results and returns a TimerTestState leading to activatePass, which records the
 * pass. No failure result is set anywhere.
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
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;
import com.raltevex.prodiagnosticscore.visualcontrol.DisplayMessageTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

/**
 * Test that displays a message to the user and passes after a short delay.
 */

public class DisplayMessageTest extends Test implements StartButtonTestActivity.StartButtonInterface {
    public static final String MESSAGE_ARGUMENT_NAME = "message";
    public static final String STRING_TO_COPY_ARGUMENT_NAME = "stringToCopy";
    public static final String IS_IMAGE_AUTO_ROTATE_ARGUMENT_NAME = "isImageAutoRotate";
    public static final String BUTTON_ACTION_ARGUMENT_NAME = "buttonAction";
    public static final String BUTTON_TEXT_ARGUMENT_NAME = "buttonText";

    /**
     * Starts as an empty LocalizableString, so showMessage has a string even when no message
     * argument is given.
     */
    private LocalizableString message;
    private String stringToCopy;
    /**
     * Length of the wait before passing. It is at least 1 after init and after any setArgument
     * call.
     */
    private int passDelay;
    private boolean imageAutoRotate;
    private String buttonAction;
    private LocalizableString buttonText;

    /**
     * Supplied from outside through setClipboardHandler; while it is null, setup copies nothing.
     */
    private ClipboardHandler clipboardHandler;

    @Override
    public void init() {
        super.init();

        final DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.display_message_test_label);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_display_message.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_display_message.png"));

        // defaults
        message = new LocalizableString();
        passDelay = 1;
        imageAutoRotate = true;
        buttonAction = null;
        buttonText = new LocalizableString();
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return DisplayMessageTestActivity.class;
    }

    @Override
    public void setup() {

        // copy
        if (stringToCopy != null && clipboardHandler != null) {
            // Runs before super.setup, and only when both a string and a handler are set.
            clipboardHandler.copy(stringToCopy);
        }

        super.setup();
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.DISPLAY_MESSAGE;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public void teardown() {

    }

    public boolean setArgument(Argument argument) {

        // Each branch compares the argument with one name constant and returns true once handled;
        // any unmatched argument goes to the superclass.
        if (argument.equals(MESSAGE_ARGUMENT_NAME)) {
            message = (LocalizableString) Argument.getArgumentValue(argument);
            return true;
        } else if (argument.equals("enablePassDelay")) {
            passDelay = Argument.getIntegerValue(argument.getValue());

            // Zero and negative values become 1, so "0" and "-5" both give a delay of 1.
            if (passDelay <= 0) {
                passDelay = 1;
            }

            return true;
        } else if (argument.equals(STRING_TO_COPY_ARGUMENT_NAME)) {
            stringToCopy = argument.getValue();
            return true;
        } else if (argument.equals(IS_IMAGE_AUTO_ROTATE_ARGUMENT_NAME)) {
            imageAutoRotate = Argument.getBooleanValue(argument.getValue());
            return true;
        } else if (argument.equals(BUTTON_ACTION_ARGUMENT_NAME)) {
            buttonAction = argument.getValue();
            return true;
        } else if (argument.equals(BUTTON_TEXT_ARGUMENT_NAME)) {
            buttonText = (LocalizableString) Argument.getArgumentValue(argument);
            return true;
        }

        return super.setArgument(argument);
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "SHOW_MESSAGE", "showMessage");
    }

    public TestState showMessage() {

        setResults(message.getString());

        // The third argument matches activatePass below, and passDelay sets the timer length.
        return new TimerTestState(this, "WAIT_TIMER_BEFORE_PASS", "activatePass", passDelay);
    }

    public TestState activatePass() {

        setSystemResult(TestResult.TestExecutionResult.PASS);

        return null;
    }

    @Override
    public boolean isImageAutoRotate() {
        return imageAutoRotate;
    }

    public String getButtonAction() {
        // Null unless a buttonAction argument was given.
        return buttonAction;
    }

    public ClipboardHandler getClipboardHandler() {
        return clipboardHandler;
    }

    public void setClipboardHandler(ClipboardHandler clipboardHandler) {
        this.clipboardHandler = clipboardHandler;
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public String getButtonString() {
        // Empty by default from init, and replaced when a buttonText argument is given.
        return buttonText.getString();
    }

    /**
     * Single-method callback that setup uses to copy stringToCopy; the host supplies the
     * implementation.
     */
    public interface ClipboardHandler {
        void copy(String stringToCopy);
    }
}

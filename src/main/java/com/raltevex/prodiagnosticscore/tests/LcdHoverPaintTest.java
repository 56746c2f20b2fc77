/*
 * Runs the paint test with hover input, and first checks the air view mode setting.
 * checkSPenSettings either shows a settings popup and moves to waitForPopupCancel, or moves to
 * waitStartOfTest. waitForPopupCancel polls every 250 ms until notifyPopupCancel sets
 * popupCancelled, then fails the test. waitStartOfTest polls until the listener reports the test
 * started, then hands over to the inherited image verification. Verification also runs directly on
 * each up event, and it is re-polled every 2000 ms instead of the parent's 100 ms.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.InputDevice;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.settings.samsung.SamsungSettings;
import com.raltevex.prodiagnosticscore.visualcontrol.LcdHoverPaintTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * By using this test the user can paint the entire screen.
 */
public class LcdHoverPaintTest extends LcdPaintTest {

    public static final String BORDER_SIZE_ARGUMENT_NAME = "borderSize";

	/**
	 * Stays null unless a borderSize argument is given; setup then forwards it to the listener.
	 */
	private Integer borderSize;
	/**
	 * Written by notifyPopupCancel and read by the polling in waitForPopupCancel; setup clears it
	 * so a rerun starts with no cancelled popup.
	 */
	private AtomicBoolean popupCancelled;
	private long startTimeNanos;

	@Override
	public void init() {
		super.init();

        setName(R.string.lcd_hover_paint_test_label);
        setDescription(R.string.lcd_hover_paint_test_description);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_hover_paint.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_hover_paint.png"));
        setDetailsImage("images/test_panels/lcd_hover_paint_test.png");
		popupCancelled = new AtomicBoolean();
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return LcdHoverPaintTestActivity.class;
    }

	@Override
	public void setup() {
		super.setup();

		popupCancelled.set(false);
		// Starts from the start message that the parent setup just set. When the device has hover
		// settings, it appends the settings warning after two line breaks.
		StringBuilder sb = new StringBuilder(getResultString());
		if (descriptor.hasHoverSettings()) {
			sb.append("<br>");
			sb.append("<br>");
			sb.append(getContext().getString(R.string.lcd_hover_paint_test_settings_warning));
		}
		setResults(sb.toString());

		// The cast requires the attached listener to implement LcdHoverPaintTestListener,
		// otherwise it throws ClassCastException.
		if(listener!=null && borderSize!=null) {
            ((LcdHoverPaintTestListener) listener).setBorderSize(borderSize);
        }
	}

	public interface LcdHoverPaintTestListener extends LcdPaintTestListener {
        void updateSettingsButtonState(boolean enabled);
        void showSettingsPopup(String warning);
        boolean isTestStarted();
		void setBorderSize(int borderSize);
	}

	/**
	 * Checks S-Pen air view mode setting to be in a valid state ({@link #getSupportedModes()}, typically FINGER or AUTO).
	 * If the mode is not supported, a settings popup is shown to the user and {@link #waitForPopupCancel()} follows,
	 * otherwise {@link #waitStartOfTest()}.
	 *
	 * @return {@link TestState} for {@link #waitForPopupCancel()} or {@link #waitStartOfTest()}
	 */
	public TestState checkSPenSettings() {
        SamsungSettings.AirViewMode mode = SamsungSettings.getAirViewMode(getContext());
        // A device reporting UNSUPPORTED skips the popup and goes straight to waiting for the
        // start. Only a reported mode outside getSupportedModes, for example one that is neither
        // FINGER nor AUTO, triggers the popup.
        if (mode != SamsungSettings.AirViewMode.UNSUPPORTED && !getSupportedModes().contains(mode)) {
            String message = getPopupMessage();
            ((LcdHoverPaintTestListener) listener).showSettingsPopup(message);
            return new TestState(this, "WAIT_FOR_POPUP_CANCEL", "waitForPopupCancel");
        } else {
            // Reads the descriptor from the manager rather than from the inherited field, and
            // disables the settings button only when it reports hover settings.
            if (DeviceDescriptorManager.getInstance().getDeviceDescriptor().hasHoverSettings()) {
                ((LcdHoverPaintTestListener) listener).updateSettingsButtonState(false);
            }
        }

		return new TestState(this, "WAIT_START_OF_TEST", "waitStartOfTest");
	}

	/**
	 * Waits until the settings Android popup, presented to the user by {@link #checkSPenSettings()}, is closed.
	 */
	public TestState waitForPopupCancel() {
		// Until the popup is cancelled, the same state is rescheduled every 250 ms; returning null
		// after the failure ends the state chain.
		if (popupCancelled.get()) {
			setSystemResult(TestResult.TestExecutionResult.FAIL);
			setResults(getContext().getString(R.string.lcd_hover_paint_test_settings_air_view_mode_fail));
		} else {
			return new TimerTestState(this, "WAIT_FOR_POPUP_CANCEL", "waitForPopupCancel", 250);
		}
		return null;
	}

    public TestState waitStartOfTest() {
        // A missing listener counts as not started, so polling continues until an activity
        // attaches and the user starts.
        if (listener == null || !((LcdHoverPaintTestListener) listener).isTestStarted()) {
            return new TimerTestState(this, "WAIT_START_OF_TEST", "waitStartOfTest", 250);
        }
		startTimeNanos = System.nanoTime();
		// Continues into the parent's VERIFY_IMAGE state.
		return super.getFirstRunState();
    }

	@Override
	public synchronized void setGotUpEvent(boolean gotUpEvent) {
		super.setGotUpEvent(gotUpEvent);
		// Runs a verification at once on the up event and discards the returned state. When the
		// scan finds an unpainted pixel, the parent calls setGotUpEvent(false), which re-enters
		// here; the nested call then sees no up event and skips the scan.
		verifyIfBitmapAllGreen();
	}

	@Override
	public TestState verifyIfBitmapAllGreen() {
		TestState s = super.verifyIfBitmapAllGreen();
		// Replaces the parent's generic completion text with this test's label followed by the
		// pass text.
		if (getSystemResult() == TestResult.TestExecutionResult.PASS) {
            setResults(getContext().getString(R.string.lcd_hover_paint_test_label) + " - " + getContext().getString(R.string.pass_html));
		}

		// Any continuing state is replaced by a 2000 ms timer; null, which marks a pass or fail,
		// is kept.
		if (s != null) {
			s = new TimerTestState(this, "VERIFY_IMAGE", "verifyIfBitmapAllGreen", 2000);
		}
		return s;

	}

	@Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.HOVER;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    public void notifyPopupCancel() {
		popupCancelled.set(true);
		// The direct call applies the failure result at once, ahead of the next 250 ms poll.
		waitForPopupCancel();
    }

    /**
     * Builds a new list on each call; subclasses can override it to accept other modes.
     */
    protected List<SamsungSettings.AirViewMode> getSupportedModes() {
        List<SamsungSettings.AirViewMode> list = new ArrayList<SamsungSettings.AirViewMode>();
        list.add(SamsungSettings.AirViewMode.FINGER);
        list.add(SamsungSettings.AirViewMode.AUTO);
        return list;
    }

    protected String getPopupMessage() {
        return getContext().getString(R.string.lcd_hover_paint_test_settings_air_view_mode);
    }

	@Override
	public boolean setArgument(Argument arg) {
        if (arg.equals(BORDER_SIZE_ARGUMENT_NAME)) {
			borderSize = Argument.getIntegerValue(arg.getValue());
			return true;
		}
		return super.setArgument(arg);
	}

	@Override
	public int getSourceId() {
		// Always the plain touchscreen source, ignoring the descriptor's touchscreen source id
		// that the parent uses.
		return InputDevice.SOURCE_TOUCHSCREEN;
	}
}

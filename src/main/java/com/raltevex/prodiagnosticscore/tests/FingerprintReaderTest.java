/*
 * Checks the fingerprint reader in one of two modes, chosen by the "mode" argument. In fingerprint
 * mode, devices matching one of five descriptor types get a three-image swipe sequence with the
 * start button hidden. Other devices get written instructions and a start button, then poll every
 * 500 until onStart sets started. After that, monitorLock keeps checking the screen lock, failing
 * while a secure lock is set and passing once it is removed. init must run before setup, and setup
 * before getFirstRunState, because later steps use the descriptor and keyguard manager those
 * methods store.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.TestStateObserver;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyAlphaDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyNote4DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyNoteEdgeDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyS5DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyS5MiniDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.DrawableUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.FingerprintReaderActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.List;

public class FingerprintReaderTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

    /**
     * Delay given to the first monitorLock timer state after the start press; it defaults to 1 and
     * setArgument never lets it drop below 1.
     */
    private int passDelay;
    /**
     * Cleared in setup and set by onStart when the start button is pressed; waitStartButton polls
     * it to leave the waiting loop.
     */
    private boolean started;
    private KeyguardManager keyguardManager;
    private DeviceDescriptor deviceDescriptor;
    /**
     * Stays empty unless setup fills it for identify-capable devices, so getDetailImages then
     * returns an empty array.
     */
    private String[] detailPaths = new String[0];

    public enum Mode {
        FINGERPRINT_CHECK("fingerprintCheck"),
        SENSOR_CHECK("sensorCheck");

        private String value;

        Mode(String m) {
            value = m;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches the argument text against each mode's value, ignoring case. Unknown text or null
         * falls back to FINGERPRINT_CHECK, because equalsIgnoreCase(null) is false.
         */
        public static Mode fromString(String s) {
            for (Mode m : Mode.values()) {
                if (m.getValue().equalsIgnoreCase(s))
                    return m;
            }
            return FINGERPRINT_CHECK;
        }
    }

    private Mode mode;

    @Override
    public void init() {
        super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.fingerprint_reader_test_label);
        setDescription(R.string.fingerprint_reader_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_fingerprint_reader.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_fingerprint_reader.png"));

        // Defaults that setArgument can replace with "mode" and "enablePassDelay".
        mode = Mode.FINGERPRINT_CHECK;
        passDelay = 1;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return FingerprintReaderActivity.class;
    }

    @Override
    public void setup() {
        super.setup();

        started = false;

        // Stored for isDeviceSecure, which monitorLock calls on every poll.
        keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);

        switch (mode) {
            case FINGERPRINT_CHECK:
                if (supportStartIdentify()) {

                    detailPaths = new String[3];
                    detailPaths[0] = "images/test_panels/fingerprint_reader_1_test.png";
                    detailPaths[1] = "images/test_panels/fingerprint_reader_2_test.png";
                    detailPaths[2] = "images/test_panels/fingerprint_reader_3_test.png";

                    // Observers receive this test, not the paths, and read the images back through
                    // getDetailImages, so detailPaths must be filled before this call.
                    notifyDetailsImageObservers(detailPaths);

                    setStartButtonState(false);
                    setStartButtonVisibility(View.GONE);
                }
                else {
                    setDetailsImage("images/test_panels/fingerprint_reader_1_test.png");
                    setStartButtonState(true);
                }
                break;

            case SENSOR_CHECK:
                setDetailsImage("images/test_panels/fingerprint_reader_test.png");
                setStartButtonState(false);
                break;
        }
    }

    @Override
    public void teardown() {
    }

    @Override
    public TestState getFirstRunState() {
        // Only FINGERPRINT_CHECK on a device that lacks identify support returns a state. The
        // identify path and SENSOR_CHECK set up the screen and return null.
        switch (mode) {
            case FINGERPRINT_CHECK:
                if (supportStartIdentify()) {
                    setStartButtonState(false);
                    setStartButtonVisibility(View.GONE);
                    setResults(getContext().getString(R.string.fingerprint_reader_test_instructions_samsung_swipe));
                } else {
                    setStartButtonState(true);
                    if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                        setResults(getContext().getString(R.string.fingerprint_reader_test_instructions_samsung_touch));
                    } else {
                        setResults(getFingerprintSettingsPath());
                    }
                    return new TestState(this, "WAIT_START_BUTTON", "waitStartButton");
                }
                break;
        }

        return null;
    }

    /**
     * Joins the descriptor's resource ids into one string and puts it into the generic instruction
     * message. Example: entries for A, B and C give "A->B->C"; an empty list gives "".
     */
    private String getFingerprintSettingsPath() {
        String msg = getContext().getString(R.string.fingerprint_reader_test_instructions_generic);

        StringBuilder sb = new StringBuilder();

        List<Integer> pathEntries = deviceDescriptor.getDescriptionOfPathToFingerprintSettings();

        for (int i = 0; i < pathEntries.size(); i++) {
            if (i > 0)
                sb.append("->");

            sb.append(getContext().getString(pathEntries.get(i)));
        }

        return String.format(msg, sb.toString());
    }

    public TestState waitStartButton() {

        // Once the start press is seen, waits passDelay before the first lock check; until then it
        // re-polls itself every 500.
        if (started)
            return new TimerTestState(this, "MONITOR_LOCK", "monitorLock", passDelay);

        return new TimerTestState(this, "WAIT_START_BUTTON", "waitStartButton", 500);
    }

    public TestState monitorLock() {

        // While a secure lock is set, the start button stays enabled and labelled by
        // getButtonString so the user can act, and the result stays FAIL.
        if (isDeviceSecure()) {
            if (!getStartButtonState())
                setStartButtonState(true);

            setResults(getContext().getString(R.string.fingerprint_reader_test_instructions_remove_lock));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }
        else {
            // Hides the button only on a state change, so repeated polls in the unlocked state do
            // no extra UI work.
            if (getStartButtonState()) {
                setStartButtonState(false);
                setStartButtonVisibility(View.GONE);
            }
            setResults("");
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }

        // Keeps polling with no end condition, so the result follows the lock state for as long as
        // the test runs.
        return new TimerTestState(this, "MONITOR_LOCK", "monitorLock", 500);
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.FINGERPRINT;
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
    public void onStart() {
        // Called through StartButtonInterface when the start button is pressed.
        started = true;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.settings);
    }

    private synchronized void notifyDetailsImageObservers(String[] paths) {
        for (TestStateObserver observer : getObservers())
            observer.updateDetailsImage(this);
    }

    /**
     * Resizes each detail image to the screen width minus 40 pixels. Example: on a 1080-pixel-wide
     * display each image is scaled to 1040.
     */
    public synchronized Drawable[] getDetailImages() {

        Drawable[] detailsImages = new Drawable[detailPaths.length];

        int detialsWidth = getContext().getResources().getDisplayMetrics().widthPixels - 40;

        for (int i = 0; i < detailPaths.length; i++)
            detailsImages[i] = DrawableUtils.resizeDrawableToSetWidth(deviceDescriptor.getFileDrawable(detailPaths[i]), detialsWidth);

        return detailsImages;
    }


    public int getTransitionSpeed() {
        return 500;
    }

    /**
     * Selects the swipe-sequence path in setup and getFirstRunState; it is true only for the five
     * listed descriptor types.
     */
    public boolean supportStartIdentify() {
        return (deviceDescriptor instanceof SamsungGalaxyAlphaDeviceDescriptor ||
                deviceDescriptor instanceof SamsungGalaxyNote4DeviceDescriptor ||
                deviceDescriptor instanceof SamsungGalaxyNoteEdgeDeviceDescriptor ||
                deviceDescriptor instanceof SamsungGalaxyS5DeviceDescriptor ||
                deviceDescriptor instanceof SamsungGalaxyS5MiniDeviceDescriptor);
    }

    /**
     * On API 23 and up, uses isDeviceSecure; on 16 to 22, uses isKeyguardSecure; below 16, reports
     * not secure, which monitorLock treats as passing.
     */
    private boolean isDeviceSecure() {
        if (Build.VERSION.SDK_INT >= 23) {
            return keyguardManager.isDeviceSecure();
        }
        return Build.VERSION.SDK_INT >= 16 && keyguardManager.isKeyguardSecure();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Handles "mode" and "enablePassDelay" here; a pass delay of 0 or less becomes 1. Any other
     * argument name goes to the superclass.
     */
    @Override
    public boolean setArgument(com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument argument) {

        if (argument.getName().equals("mode")) {
            mode = Mode.fromString(argument.getValue());
            return true;
        }
        else if (argument.getName().equals("enablePassDelay")) {
            passDelay = Argument.getIntegerValue(argument.getValue());
            if (passDelay <= 0)
                passDelay = 1;
            return true;
        }

        return super.setArgument(argument);
    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}

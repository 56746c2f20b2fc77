package com.raltevex.prodiagnosticscore.tests;

import android.provider.Settings;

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
import com.raltevex.prodiagnosticscore.visualcontrol.BacklightTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * LCD Backlight test
 */
public class BacklightTest extends Test {

    /**
     * Argument that decides the audit mode
     * for this test
     */

    public static final String AUDIT_MODE_NO_CHANGE = "NoChange";
    public static final String AUDIT_MODE_RANDOM_CHANGE = "RandomChange";
    /**
     * Fixed level applied on every step in NoChange audit mode, so the operator should see no
     * brightness change.
     */
    public static final int BRIGHTNESS_NO_CHANGE = 42;
    /**
     * Upper bound for RandomChange audit levels; nextInt(BRIGHTNESS_MAX) + 1 yields 1 to 100.
     */
    public static final int BRIGHTNESS_MAX = 100;
    private int[] brightnessSteps;
    private int level;
    private int savedLevel;
    private int savedBrightnessMode;
    private int stepIndex = 0;
    private int stepDelay;
    /**
     * 1 walks up the step table and -1 walks back down, so the cycle bounces between both ends.
     */
    private int stepDirection = 1;
    private DeviceDescriptor descriptor;
    private BacklightTestListener listener;
    private Random random;

    @Override
    public void init() {
        super.init();
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.backlight_test_label);
        setDescription(R.string.backlight_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_backlight.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_backlight.png"));
        setDetailsImage("images/test_panels/lcd_backlight_test.png");
        stepDelay = 500; // default value in case steps are set by level,
        // otherwise injection of a setting will override this
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return BacklightTestActivity.class;
    }

    /**
     * Sets the {@link com.raltevex.prodiagnosticscore.tests.BacklightTest.BacklightTestListener} for this test.
     * The {@link com.raltevex.prodiagnosticscore.tests.BacklightTest.BacklightTestListener} allows intercepting backlight
     * change operation by your implementation to do other operations.
     *
     * @param aListener The listener to be registered wit this test
     */
    public void setBacklightTestListener(BacklightTestListener aListener) {
        listener = aListener;
    }

    /**
     * Unregisters the {@link com.raltevex.prodiagnosticscore.tests.BacklightTest.BacklightTestListener} for this test only if the listener to be cleared is the same one that is registered by this test.
     * @param aListener The {@link com.raltevex.prodiagnosticscore.tests.BacklightTest.BacklightTestListener} to be cleared
     */
    public void clearBacklightTestListener(BacklightTestListener aListener) {
        if (listener == aListener) {
            listener = null;
        }
    }

    @Override
    public void setup() {
        super.setup();
        if (descriptor.shouldDisableAutomaticBacklight()) {
            // Saves the current mode before forcing manual so teardown can put it back. The
            // fallback 0 is manual mode.
            savedBrightnessMode = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }

        if (listener != null) {
            // Without a listener savedLevel keeps its earlier value, but applyBacklightLevel would
            // also do nothing then.
            savedLevel = listener.getCurrentLevel();
        }

        brightnessSteps = descriptor.getBrightnessSteps();
        stepIndex = 0;
        stepDirection = 1;
        // The descriptor must supply at least one brightness step.
        level = brightnessSteps[stepIndex];

        //check to see if this test starts at something else than 0
        random = new Random();

        // Audit modes replace the level taken from the step table. The results text still reports
        // the table value.
        if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_RANDOM_CHANGE)) {
            level = random.nextInt(BRIGHTNESS_MAX) + 1; // get a random number between 1 and max that the backlight supports
        } else if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_NO_CHANGE)) {
            level = BRIGHTNESS_NO_CHANGE;
        }
    }

    @Override
    public void teardown() {
        // The brightness mode is restored before the saved level is re-applied.
        if (descriptor.shouldDisableAutomaticBacklight()) {
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
        }
        applyBacklightLevel(savedLevel);
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "CYCLE_BRIGHTNESS", "cycleBrightness");
    }

    public TestState cycleBrightness() {
        // A level of 0 is sent as 1.
        applyBacklightLevel(level==0?1:level);

        setResults(String.format(getContext().getString(R.string.backlight_test_result), brightnessSteps[stepIndex]));

        // At end of list set to pass only
        // used in manual mode test
        if (stepIndex >= (brightnessSteps.length - 1) && stepDirection == 1) {
            stepDirection = -1;
            setSystemResult(TestResult.TestExecutionResult.PASS);
        } else if (stepIndex == 0 && stepDirection == -1) {
            stepDirection = 1;
        }
        stepIndex = Math.max(0, Math.min(stepIndex + stepDirection, brightnessSteps.length - 1));
        level = brightnessSteps[stepIndex];

        // The next level is picked now and applied on the following tick, after stepDelay.
        if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_RANDOM_CHANGE)) {
            level = random.nextInt(BRIGHTNESS_MAX) + 1; // get a random number between 1 and max that the backlight supports
        } else if (isOperatorAuditTest() && getAuditMode().equals(AUDIT_MODE_NO_CHANGE)) {
            level = BRIGHTNESS_NO_CHANGE;
        }
        // Reschedules itself every stepDelay ms and never ends on its own.
        return new TimerTestState(this, "CYCLE_BRIGHTNESS", "cycleBrightness", stepDelay);
    }

    /**
     * With no listener registered, nothing is changed.
     */
    private void applyBacklightLevel(int aBrightness) {
        if (listener != null) {
            listener.updateBacklightLevel(aBrightness);
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.BACKLIGHT;
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }


    @Override
    public boolean setArgument(Argument aArgument) {
        if (aArgument.equals("timeBetweenSteps")) {
            stepDelay = Argument.getMiliSecondValue(aArgument.getValue());
            // Delays shorter than the device's minimum backlight change delay are raised to that
            // minimum.
            if (stepDelay < descriptor.getMinimumBacklightChangeDelay()) {
                stepDelay = descriptor.getMinimumBacklightChangeDelay();
            }
            return true;
        } else if (aArgument.equals("deviceSpecificTimeBetweenSteps")) {
            // Per-device delays are looked up by model number first, then by commercial name. If
            // neither matches, stepDelay is left unchanged but the argument still counts as
            // handled.
            Map<String,String> deviceToValues = (Map<String, String>) Argument.getArgumentValue(aArgument);
            String value = deviceToValues.get(descriptor.getModelNumber()); // attempt to find via model number first

            if (value == null) {
                value = deviceToValues.get(descriptor.getCommercialName()); // if value is null, try to find it via commercial name
            }

            if (value != null) {
                stepDelay = Argument.getMiliSecondValue(value);
                if (stepDelay < descriptor.getMinimumBacklightChangeDelay()) {
                    stepDelay = descriptor.getMinimumBacklightChangeDelay();
                }
            }


            return true;
        }
        return super.setArgument(aArgument);
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.backlight_test_instruction_dialog;
    }

    @Override
    public void suspendTest() {
        // Only the level is restored here. The automatic brightness mode stays manual until
        // teardown.
        super.suspendTest();
        // We try to restore brightness when suspending.
        applyBacklightLevel(savedLevel);
    }

    public interface BacklightTestListener {
        int getCurrentLevel();

        void updateBacklightLevel(int aLevel);
    }

    @Override
    public List<String> getValidTestAuditModes() {
        List<String> modes = new ArrayList<String>();
        modes.add(AUDIT_MODE_NO_CHANGE);
        modes.add(AUDIT_MODE_RANDOM_CHANGE);

        return modes;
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
    public boolean isSuspendable() {
        return true;
    }

    @Override
    public boolean supportsOperatorAuditTesting() {
        return true;
    }
}

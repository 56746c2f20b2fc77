/*
 * Runs a hardware keyboard check: key events from the key-press listener update a list of held
 * keys and move an index through the descriptor's key codes, and a 100 ms polling state turns that
 * shared state into on-screen text and ends the run. onKeyPress calls onKeyDown at once and posts
 * a matching onKeyUp 500 ms later. Moving to the next key, chord handling and ordering failures
 * all happen on release. The run passes when the index reaches the last key and that key is
 * released, or when every key in the map reports status 1. It fails when too many wrong releases
 * add up while key order is forced. init or setup must run before any event arrives, since both
 * build the key list and reset the counters.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;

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
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.utils.KeyCodeFormatter;
import com.raltevex.prodiagnosticscore.utils.KeyboardKey;
import com.raltevex.prodiagnosticscore.visualcontrol.ButtonTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.KeyboardTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyboardTest extends ButtonTest implements ButtonTestActivity.KeyPressListener
{
    /**
     * Set in init and read for the key map and the icon drawables.
     */
    protected DeviceDescriptor                 descriptor;

    /**
     * Maps each key code to its key record. updateKeyPress treats a status of 1 on every entry as
     * all keys done, and a detected chord resets the held keys' status to 0.
     */
    private Map<Integer, KeyboardKey>          keyMap;

    /**
     * Key codes in the iteration order of keyMap's key set; keyIndex points into this list at the
     * key currently expected.
     */
    private List<Integer>                      keyCodes;

    /**
     * Keys currently held, in press order and without duplicates. A key is added on down and
     * removed on up, so a size above one means a chord is in progress.
     */
    private List<Integer>                      pressedKeys;

    /**
     * When true, a release moves to the next key only after all keys are up and no chord formed.
     */
    private boolean                            checkForChording;

    /**
     * Set as soon as two keys are held at once, and cleared only when the last held key is
     * released.
     */
    private boolean                            chordingDetected;

    /**
     * Counts wrong releases since the last correct one. It is counted only when key order is
     * forced, and goes back to 0 whenever the expected key moves the index on.
     */
    private int                                failedPressCount;

    /**
     * Number of wrong releases allowed before the run fails; a negative argument restores 3.
     */
    private int                                maxInvalidPressCount           = 3;

    /**
     * Reaches at most keyCodes.size() - 1; releasing the key at that last index passes the run
     * instead of moving past the end.
     */
    private int                                keyIndex;

    private boolean                            showHardToPressKeys;

    private boolean                            forceKeyPressOrder;

    private boolean                            hardKeyboardHidden;

    /**
     * Sliding window of the last ten released key codes, oldest first. It starts as zeros, so the
     * sequence check cannot match until ten keys have been released.
     */
    private int[]                              recentKeys                     = new int[10];

    public static final String                 SHOW_HARD_TO_PRESS_KEYS_ARGUMENT        = "showHardToPressKeysInstructions";
    public static final String                 FORCE_KEY_PRESS_ORDER_ARGUMENT         = "forceKeyPressOrder";
    public static final String                 INVALID_PRESS_COUNT_ARGUMENT   = "invalidKeyPressCount";
    public static final String                 CHECK_FOR_CHORDING_ARGUMENT    = "checkForChording";
    public static final String                 KEY_MAP_ARGUMENT               = "keyMap";
    public static final int                    KEYCODE_WS                     = 231;
    /**
     * Resolved once at class load, picking one of two codes depending on whether the platform
     * level is 15 or lower.
     */
    public static final int                    KEYCODE_QUESTION               = Build.VERSION.SDK_INT <= 15 ? 227 : 236;
    public static final int                    KEYCODE_TEXT                   = Build.VERSION.SDK_INT <= 15 ? 226 : 235;

    ///////////////////////////////////////////////////////////////////////////
    /////////////   Public Methods                    ////////
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void init()
    {
        // The parent runs first, then the descriptor is loaded because every later step reads it.
        // The key list and counters are built here and again in setup, so a rerun starts at the
        // first key with no stale held keys.
        super.init();
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        this.setName(R.string.keyboard_test_label);
        this.setDescription(R.string.keyboard_test_description);
        this.setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_keyboard.png"));
        this.setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_keyboard.png"));
        this.setDetailsImage("images/test_panels/keyboard_test.png");
        keyMap = descriptor.getKeyboardMap();
        keyCodes = new ArrayList<Integer>(keyMap.keySet());
        keyIndex = 0;
        pressedKeys = new ArrayList<Integer>();
        chordingDetected = false;
        failedPressCount = 0;

    }

    @Override
    public void setup()
    {
        super.setup();
        keyMap = descriptor.getKeyboardMap();
        keyCodes = new ArrayList<Integer>(keyMap.keySet());
        keyIndex = 0;
        pressedKeys = new ArrayList<Integer>();
        chordingDetected = false;
        failedPressCount = 0;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass()
    {
        return KeyboardTestActivity.class;
    }

    @Override
    public void teardown()
    {
        // Only reloads the map. keyCodes, keyIndex and the counters keep their values until the
        // next setup.
        keyMap = descriptor.getKeyboardMap();
    }

    @Override
    public TestState getFirstRunState()
    {

        // Starts the polling loop at updateKeyPress.
        return new TestState(this, "UPDATE_KEY_PRESS", "updateKeyPress");
    }

    @Override
    @SuppressLint("NewApi")
    public TestState updateKeyPress()
    {
        // Looks for any key whose status is not 1. If there is none, the run passes here even if
        // keyIndex has not reached the end.
        boolean allKeysPressed = true;
        for (KeyboardKey key : keyMap.values())
        {
            if (key.getStatus() != 1)
            {
                allKeysPressed = false;
                break;
            }
        }

        if (allKeysPressed)
        {
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }
        StringBuilder results = new StringBuilder();

        if (showHardToPressKeys)
        {
            results.append(getContext().getString(R.string.keyboard_test_instructions_hard));
            results.append("<br>");
        }

        if (forceKeyPressOrder)
        {
            // The instruction names the key at keyIndex, and the WS and home codes get an extra
            // hint.
            String keyPressOrderInstructions = String.format(getContext().getString(R.string.keyboard_test_instructions),
                    HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(keyCodes.get(keyIndex))));
            results.append(keyPressOrderInstructions);

            if (keyCodes.get(keyIndex) == KEYCODE_WS)
            {
                results.append(getContext().getString(R.string.keyboard_test_instructions_ws));
            }
            else if (keyCodes.get(keyIndex) == KeyEvent.KEYCODE_HOME)
            {
                results.append(getContext().getString(R.string.keyboard_test_instructions_home));
            }

            results.append("<br>");
            // The failure count is shown only after a wrong release has been counted; it drops
            // back to 0 on the next correct release.
            if (failedPressCount > 0)
            {
                String failureString = String.format(getContext().getString(R.string.button_test_failed_count), failedPressCount);
                results.append(failureString);
                results.append("<br>");
            }
        }

        // Shows the newest key still held; pressedKeys keeps press order, so the last entry is the
        // most recent.
        if (pressedKeys.size() > 0)
        {
            String keyPressed = String.format(getContext().getString(R.string.keyboard_test_key_pressed),
                    HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(pressedKeys.get(pressedKeys.size() - 1))));
            results.append(keyPressed);
        }

        // When two or more keys are held, the second-newest is added after a plus sign and a
        // separate message names the pair. For example, holding A and then B shows B + A.
        if (pressedKeys.size() > 1)
        {
            results.append(" + ");
            String lastKeyPressed = HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(pressedKeys.get(pressedKeys.size() - 2)));
            results.append(lastKeyPressed);
            results.append("<br>");
            String twoKeysPressed = String.format(getContext().getString(R.string.keyboard_test_two_keys_pressed),
                    HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(pressedKeys.get(pressedKeys.size() - 1))),
                    HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(pressedKeys.get(pressedKeys.size() - 2))));
            results.append(twoKeysPressed);
        }

        // Returning null ends the polling on either result. A pass replaces the text with the
        // completion string, while a fail keeps the last instructions on screen.
        if (getSystemResult().equals(TestResult.TestExecutionResult.PASS))
        {
            setResults(getContext().getString(R.string.keyboard_test_completed));
            // End Automatically
            return null;
        }
        else if (getSystemResult().equals(TestResult.TestExecutionResult.FAIL))
        {
            setResults(results.toString());
            return null;
        }

        setResults(results.toString());
        // Still running, so poll again in 100 ms.
        return new TimerTestState(KeyboardTest.this, "UPDATE_KEY_PRESS", "updateKeyPress", 100);
    }

    @Override
    public TestTypes.TestType getTestType()
    {
        return TestTypes.TestType.KEYBOARD;
    }

    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean onKeyPress(final int keyCode)
    {

        // Every key except app switch is treated as a full press and release. onKeyDown runs now,
        // and onKeyUp is posted 500 ms later on a Handler for the calling thread's looper. A
        // second key that arrives inside that window is therefore held together with the first and
        // counts as a chord.
        boolean eventConsumed = true;
        // Do not process the app switch key.
        if (keyCode == KeyEvent.KEYCODE_APP_SWITCH)
        {
            eventConsumed = false;
        }
        else
        {
            onKeyDown(keyCode);
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    onKeyUp(keyCode);
                }
            }, 500);
        }

        return eventConsumed;
    }

    @Override
    public boolean onKeyDown(int keyCode)
    {

        // Starts true, so any key other than back or menu is consumed while the run is active,
        // whether or not it is the expected key.
        boolean eventConsumed = true;

        if (getSystemResult().equals(TestResult.TestExecutionResult.PASS) || getSystemResult().equals(TestResult.TestExecutionResult.FAIL))
        {
            // Do not process any key events once the test has finished
            eventConsumed = false;
        }
        else
        {
            // The contains check stops a repeated down for the same code from adding a duplicate
            // that would look like a chord.
            if (!pressedKeys.contains(keyCode))
            {
                pressedKeys.add(keyCode);
            }
            // Two distinct keys down at any moment marks a chord, and the flag stays set until
            // every key is up.
            if (pressedKeys.size() > 1)
            {
                chordingDetected = true;
            }

            // Consume the expected key; leave back and menu keys to the system.
            if (keyCode == keyCodes.get(keyIndex))
            {
                eventConsumed = true;
            }
            else
            {
                // Do not process back and menu keys.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                {
                    eventConsumed = false;
                }

            }
        }
        return eventConsumed;
    }

    @Override
    public boolean onKeyUp(int keyCode)
    {
        boolean eventConsumed = true;
        if (getSystemResult().equals(TestResult.TestExecutionResult.PASS) || getSystemResult().equals(TestResult.TestExecutionResult.FAIL))
        {
            // Do not process any key events once the test has finished
            eventConsumed = false;
        }
        else
        {

            // If a chord forms while chord checking is on, every held key that is in the map gets
            // status 0. Those keys must then be pressed again on their own before updateKeyPress
            // can see every status at 1.
            if (checkForChording && chordingDetected)
            {
                for (Integer heldKeyCode : pressedKeys)
                {
                    if (keyMap.containsKey(heldKeyCode))
                    {
                        keyMap.get(heldKeyCode).setStatus(0);
                    }
                }
            }

            // Removes the released code from the held list; pressedKeys holds no duplicates, so
            // there is at most one match.
            for (int i = 0; i < pressedKeys.size(); i++)
            {
                if (pressedKeys.get(i).equals(keyCode))
                {
                    pressedKeys.remove(i);
                }
            }

            // Enforce key ordering
            if (forceKeyPressOrder)
            {
                // A release other than the expected key counts toward the limit, and the count
                // stops at the limit. With the default of 3, three wrong releases in a row reach 3
                // and the check below fails the run. Moving to the next key below happens whether
                // or not order is forced; forcing only adds this failure counting.
                if (keyCode != keyCodes.get(keyIndex) && failedPressCount < maxInvalidPressCount)
                {
                    failedPressCount++;
                }

                if (failedPressCount >= maxInvalidPressCount)
                {
                    setSystemResult(TestResult.TestExecutionResult.FAIL);
                }
            }
            if (checkForChording)
            {
                // With chord checking on, the index moves only when this release empties the held
                // list, the released key is the expected one, and no chord formed since all keys
                // were last up. For example, holding A then B and releasing A then B leaves
                // keyIndex unchanged even if A was expected.
                if (pressedKeys.size() == 0)
                {
                    if (keyCode == keyCodes.get(keyIndex) && !chordingDetected)
                    {
                        failedPressCount = 0;

                        if (keyIndex == keyMap.size() - 1)
                        {
                            setSystemResult(TestResult.TestExecutionResult.PASS);
                        }
                        else
                        {
                            keyIndex++;
                        }
                    }

                }
            }
            else
            {
                // Without chord checking, releasing the expected key moves the index on even while
                // other keys are still held.
                if (keyCode == keyCodes.get(keyIndex))
                {
                    failedPressCount = 0;

                    if (keyIndex == keyMap.size() - 1)
                    {
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                    }
                    else
                    {
                        keyIndex++;
                    }
                }
            }

            // Cleared only after the check above, so the release that ends a chord is still
            // treated as chorded.
            if (pressedKeys.size() == 0)
            {
                chordingDetected = false;
            }
            // Keep the last ten released keys and vibrate on a fixed sequence
            System.arraycopy(recentKeys, 1, recentKeys, 0, recentKeys.length - 1);
            // The copy above shifts the window left by one; the new code goes into the last slot,
            // so index 0 holds the oldest of the ten releases.
            recentKeys[recentKeys.length - 1] = keyCode;

            // Matches only when the ten releases, in order, are up, up, down, down, left, right,
            // left, right on the D-pad, followed by B and A. A repeat index of -1 plays the
            // pattern once.
            if (recentKeys[0] == KeyEvent.KEYCODE_DPAD_UP && recentKeys[1] == KeyEvent.KEYCODE_DPAD_UP && recentKeys[2] == KeyEvent.KEYCODE_DPAD_DOWN && recentKeys[3] == KeyEvent.KEYCODE_DPAD_DOWN && recentKeys[4] == KeyEvent.KEYCODE_DPAD_LEFT && recentKeys[5] == KeyEvent.KEYCODE_DPAD_RIGHT && recentKeys[6] == KeyEvent.KEYCODE_DPAD_LEFT && recentKeys[7] == KeyEvent.KEYCODE_DPAD_RIGHT && recentKeys[8] == KeyEvent.KEYCODE_B && recentKeys[9] == KeyEvent.KEYCODE_A)
            {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern =
                { 0, 500, 110, 500, 110, 450, 110, 200, 110, 170, 40, 450, 110, 200, 110, 170, 40, 500 };
                vibrator.vibrate(pattern, -1);
            }

            // Consume the expected key; leave back and menu keys to the system.
            if (keyCode == keyCodes.get(keyIndex))
            {
                eventConsumed = true;
            }
            else
            {
                // Do not process back and menu keys.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
                {
                    eventConsumed = false;
                }
            }

        }
        return eventConsumed;
    }

    public boolean isHardKeyboardHidden()
    {
        return hardKeyboardHidden;
    }

    public void setHardKeyboardHidden(boolean hardKeyboardHidden)
    {
        this.hardKeyboardHidden = hardKeyboardHidden;
    }

    @Override
    public boolean setArgument(final Argument argument)
    {
        boolean handled = false;
        if (argument.equals(CHECK_FOR_CHORDING_ARGUMENT))
        {
            checkForChording = (Boolean) Argument.getArgumentValue(argument);
            handled = true;
        }
        else if (argument.equals(KEY_MAP_ARGUMENT))
        {
            // The key map is taken from the device descriptor
            handled = true;
        }
        else if (argument.equals(INVALID_PRESS_COUNT_ARGUMENT))
        {
            // Zero is kept as a limit. With key order forced, the first release of any key then
            // fails the run, because 0 >= 0.
            maxInvalidPressCount = (Integer) Argument.getArgumentValue(argument);

            if (maxInvalidPressCount < 0)
            {
                maxInvalidPressCount = 3;
            }
            handled = true;
        }
        else if (argument.equals(SHOW_HARD_TO_PRESS_KEYS_ARGUMENT))
        {
            showHardToPressKeys = (Boolean) Argument.getArgumentValue(argument);
            handled = true;
        }
        else if (argument.equals(FORCE_KEY_PRESS_ORDER_ARGUMENT))
        {
            forceKeyPressOrder = (Boolean) Argument.getArgumentValue(argument);
            handled = true;
        }
        else
        {
            handled = super.setArgument(argument);
        }
        return handled;
    }

    /**
     * Returns the same map object this class updates, so status changes made through it are the
     * ones updateKeyPress reads.
     */
    public Map<Integer, KeyboardKey> getKeyMap()
    {
        return keyMap;
    }

    @Override
    protected int getKeyCode()
    {
        return 0;
    }

    @Override
    public boolean doesRunInBackground()
    {
        return true;
    }

    @Override
    public boolean isOrientationLocked()
    {
        return true;
    }

    @Override
    public TestState getPreconditionState()
    {
        return null;
    }
}

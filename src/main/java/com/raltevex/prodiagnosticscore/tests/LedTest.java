/*
 * Runs a notification-LED check as a chain of framework states. Setup creates one notification
 * channel per configured colour and holds a partial wake lock. initialTestSetup then routes to one
 * of three waits: for the LED setting to be enabled, for USB to be unplugged, or for the screen to
 * turn off. With the screen off, showLeds posts a notification under one fixed id each change
 * delay, cycling through ledColors, and marks PASS after a full cycle, or after the first colour
 * on single-notification devices. Turning the screen on cancels the notification and returns to
 * waitScreenLock, which ends the flow once PASS is set.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.List;
import java.util.Map;

public class LedTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface
{
    private static final long[] vibrationPattern = {0L, 0L}; // No vibration
    private PowerManager powerManager;
    private NotificationManager notificationManager;
    /**
     * Colours to cycle, as ARGB ints. They are loaded from the descriptor in init and replaced in
     * place by the ledColors argument. Each value is also the suffix of its channel id in
     * createLedChannel and showLedColor.
     */
    private List<Integer> ledColors;
    protected DeviceDescriptor descriptor;
    /**
     * How long each colour stays before showLeds moves to the next, in nanoseconds. Defaults to 3
     * s and can be changed through setArgument.
     */
    private long changeDelayNs;
    /**
     * Index in ledColors of the colour last shown. waitScreenLock resets it to -1, so the first
     * increment in showLeds selects index 0.
     */
    private int ledIndex;
    /**
     * nanoTime of the last colour change. waitScreenLock backdates it by a full delay so showLeds
     * switches colour on its first tick.
     */
    private long startTimeNs;
    private PowerManager.WakeLock wakeLock;
    /**
     * True while a colour cycle has started but not completed, so waitScreenLock adds the
     * missing-colours note if the screen comes on early.
     */
    private boolean missingColors;
    /**
     * HTML colour list built from the ledColors argument. When non-empty it takes priority over
     * the descriptor's instruction text.
     */
    private String customInstructions;

    @Override
    public void init()
    {
        super.init();
        // The descriptor is fetched first because the icons, the details image and the default
        // colour list all come from it.
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.led_test_label);
        setDescription(R.string.led_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_led.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_led.png"));
        setDetailsImage("images/test_panels/led_test.png");
        ledColors = descriptor.getLedColors();
        // 3,000,000,000 ns is 3 s per colour.
        changeDelayNs = 3000000000L;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass()
    {
        return StartButtonTestActivity.class;
    }

    @Override
    public void setup()
    {
        super.setup();

        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are created for every colour up front so showLedColor can post to the channel
        // whose id ends in that colour. createLedChannel does nothing below Android O.
        if (notificationManager != null)
        {
            for (Integer color : ledColors)
            {
                createLedChannel(color);
            }
        }
        if (powerManager != null)
        {
            // A partial wake lock keeps the CPU running while the screen is off, which is the
            // phase in which the state timers cycle colours. teardown releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getIdentifier());
            wakeLock.acquire();
        }
        // Cleared on each run. Only waitScreenLock sets it, when a colour cycle starts.
        missingColors = false;
    }

    @Override
    public void teardown()
    {
        if (notificationManager != null)
        {
            // Removes the single LED notification, which is always posted under this id.
            notificationManager.cancel(170034);
        }
        else
        {
            logger.log(Logger.Level.ERROR, "Notification manager is null in teardown");
        }
        if (powerManager != null)
        {
            wakeLock.release();
        }
    }

    @Override
    public TestState getFirstRunState()
    {
        return new TestState(this, "INITIAL_TEST_SETUP", "initialTestSetup");
    }

    /**
     * Picks the first wait state in a fixed order: LED setting, then USB unplug, then screen lock.
     * Past the setting check the start button is hidden, since onStart only opens settings.
     */
    public TestState initialTestSetup()
    {
        if (powerManager == null || notificationManager == null)
        {
            logger.log(Logger.Level.ERROR, "PowerManager or NotificationManager is null");
            setResults(getContext().getString(R.string.led_test_setup_error));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
        }
        if (!isLedNotificationEnabled())
        {
            setResults(getContext().getString(R.string.led_test_wait_enable_led));
            return new TestState(this, "WAIT_SET_NOTIFICATION_LED", "waitSetNotificationLED");
        }
        this.setStartButtonState(false);
        this.setStartButtonVisibility(View.GONE);
        // When the descriptor requires it, the flow waits for power to be removed first.
        // isUsbPowered counts both USB and AC plugs.
        if (descriptor.doesLedRequiresUsbUnplug())
        {
            setResults(getContext().getString(R.string.usb_unplug_test_waiting_for_unplug));
            return new TestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug");
        }

        // Instruction text priority: the custom colour list, then the single-notification string,
        // then the descriptor's instructions. waitScreenLock repeats the same order.
        if (customInstructions != null && !customInstructions.isEmpty())
        {
            setResults(customInstructions);
        }
        else if (descriptor.shouldShowSingleNotificationForLed())
        {
            setResults(getContext().getString(R.string.led_test_single_notification_instructions));
        }
        else
        {
            setResults(descriptor.getLedInstructions());
        }
        return new TestState(this, "WAIT_SCREEN_LOCK", "waitScreenLock");
    }


    /**
     * Polls every 250 ms until the device's LED setting reads as enabled, showing the start button
     * meanwhile so onStart can open settings. Once the setting is on, it hides the button and
     * restarts from initialTestSetup.
     */
    public TestState waitSetNotificationLED()
    {
        if (isLedNotificationEnabled())
        {
            this.setStartButtonState(false);
            this.setStartButtonVisibility(View.GONE);
            return new TestState(this, "INITIAL_TEST_SETUP", "initialTestSetup");
        }

        setResults(getContext().getString(R.string.led_test_wait_enable_led));

        this.setStartButtonState(true);
        this.setStartButtonVisibility(View.VISIBLE);
        return new TimerTestState(this, "WAIT_SET_NOTIFICATION_LED", "waitSetNotificationLED", 250);
    }

    @Override
    public String getButtonString()
    {
        return getContext().getString(R.string.settings);
    }

    /**
     * Opens the notification settings screen for one manufacturer and the general settings screen
     * for all others.
     */
    @Override
    public void onStart()
    {
        Intent intent;
        if (descriptor.getDeviceManufacturer().equalsIgnoreCase("Google"))
        {
            intent = new Intent("android.settings.NOTIFICATION_SETTINGS");
        }
        else
        {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * True only when the descriptor requires unplugging, power is attached and the test has not
     * passed yet. After PASS, plugging power back in no longer diverts the flow.
     */
    private boolean isUsbUnplugPending()
    {
        if (descriptor.doesLedRequiresUsbUnplug() && isUsbPowered() && getSystemResult() != TestResult.TestExecutionResult.PASS)
        {
            return true;
        }
        return false;
    }

    /**
     * Polls every 250 ms while power is attached, then moves on to the screen-lock wait.
     */
    public TestState waitUsbUnplug()
    {
        if (isUsbPowered())
        {
            setResults(getContext().getString(R.string.usb_unplug_test_waiting_for_unplug));
            return new TimerTestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug", 250);
        }
        return new TestState(this, "WAIT_SCREEN_LOCK", "waitScreenLock");
    }

    /**
     * While the screen is on, it re-checks USB and the LED setting, shows the instructions and
     * polls every second. After PASS, the first screen-on check returns null and schedules no
     * further state. With the screen off, it starts a new colour cycle.
     */
    public TestState waitScreenLock()
    {
        if (isUsbUnplugPending())
        {
            return new TestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug");
        }
        else if (!isLedNotificationEnabled())
        {
            return new TestState(this, "WAIT_SET_NOTIFICATION_LED", "waitSetNotificationLED");
        }
        if (powerManager.isScreenOn())
        {
            StringBuilder message = new StringBuilder();
            if (customInstructions != null && !customInstructions.isEmpty())
            {
                message.append(customInstructions);
            }
            else if (descriptor.shouldShowSingleNotificationForLed())
            {
                message.append(getContext().getString(R.string.led_test_single_notification_instructions));
            }
            else
            {
                message.append(descriptor.getLedInstructions());
            }

            // The missing-colours note appears only before a pass, that is, when the screen came
            // on during an unfinished cycle.
            if (getSystemResult() != TestResult.TestExecutionResult.PASS)
            {
                if (missingColors)
                {
                    message.append("<br>");
                    message.append("<br>");
                    message.append(getContext().getString(R.string.led_test_missing_colors));
                }
            }
            setResults(message.toString());

            if (getSystemResult() == TestResult.TestExecutionResult.PASS)
            {
                return null;
            }
            else
            {
                return new TimerTestState(this, "WAIT_SCREEN_LOCK", "waitScreenLock", 1000);
            }
        }
        // With the default 3 s delay, startTimeNs is set 3 s in the past. The first showLeds tick
        // a second later sees elapsed time at or above the delay and shows ledColors[0] at once.
        startTimeNs = System.nanoTime() - changeDelayNs;
        ledIndex = -1;
        // Stays true until showLeds wraps past the last colour, so an early screen-on is reported
        // as missing colours.
        missingColors = true;
        return new TimerTestState(this, "SHOW_LEDS", "showLeds", 1000);
    }

    /**
     * Ticks once a second while the screen is off. It changes colour only after changeDelayNs has
     * passed, so with 3 s each colour stays for about three ticks.
     */
    public TestState showLeds()
    {
        if (isUsbUnplugPending())
        {
            return new TestState(this, "WAIT_USB_UNPLUG", "waitUsbUnplug");
        }
        // Screen on cancels the notification and hands back to waitScreenLock, which either
        // finishes after PASS or waits for the next lock.
        if (powerManager.isScreenOn())
        {
            if (notificationManager != null)
            {
                notificationManager.cancel(170034);
            }
            else
            {
                logger.log(Logger.Level.ERROR, "Notification manager is null in showLeds");
            }
            return new TestState(this, "WAIT_SCREEN_LOCK", "waitScreenLock");
        }
        if ((System.nanoTime() - startTimeNs) >= changeDelayNs)
        {
            ledIndex++;
            // Wrapping means every colour has been shown once. With 3 colours, the fourth change
            // reaches index 3, resets to 0 and marks PASS, and cycling continues from the first
            // colour.
            if (ledIndex >= ledColors.size())
            {
                ledIndex = 0;
                setSystemResult(TestResult.TestExecutionResult.PASS);
                missingColors = false;
            }
            // Clears the previous LED notification before the next colour is posted under the same
            // id.
            notificationManager.cancelAll();
            showLedColor(ledColors.get(ledIndex));
            startTimeNs = System.nanoTime();

            // Single-notification devices pass after the first post and stop scheduling showLeds.
            // The notification stays until teardown cancels it.
            if (descriptor.shouldShowSingleNotificationForLed())
            {
                setSystemResult(TestResult.TestExecutionResult.PASS);
                missingColors = false;
                return null;
            }
        }

        return new TimerTestState(this, "SHOW_LEDS", "showLeds", 1000);
    }

    /**
     * Posts the notification for one colour on that colour's channel. Below Android O, the light
     * colour and timing are set on the notification itself; from O on, they come from the channel.
     */
    private void showLedColor(int color)
    {
        logger.log(Logger.Level.DEBUG, "Setting color %1$s - %2$d", Integer.toHexString(color), System.currentTimeMillis() / 1000);
        if (notificationManager == null)
        {
            logger.log(Logger.Level.ERROR, "Notification manager is null");
        }
        else
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(),
                    "com.raltevex.prodiagnostics.ledtest" + color).setSmallIcon(R.drawable.app_icon).setDefaults(0)
                    .setContentTitle(getContext().getString(R.string.app_name))
                    .setContentText(getContext().getString(R.string.led_test_label));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                // Set the argb value
                notificationBuilder.setLights(color, (int) (changeDelayNs / 1000000L) * 2, descriptor.getLedOffMS());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // On N, before O, the zero vibration pattern is also set on the notification.
                    notificationBuilder.setVibrate(vibrationPattern);
                }
            }
            notificationManager.notify(170034, notificationBuilder.build());
        }
    }

    @Override
    public TestState getPreconditionState()
    {
        return null;
    }

    /**
     * Returns true for each of the three LED arguments, even when nothing matches, so they never
     * reach the superclass.
     */
    @Override
    public boolean setArgument(Argument argument)
    {
        if (argument.getName().equals("ledChangeDelayMs"))
        {
            // The value is in milliseconds and is converted to nanoseconds: 2500 becomes
            // 2,500,000,000. A result of zero or less leaves changeDelayNs unchanged.
            long delayMs = Argument.getIntegerValue(argument.getValue()).longValue() * 1000000L;
            if (delayMs > 0)
            {
                changeDelayNs = delayMs;
            }
            return true;
        }
        else if (argument.getName().equals("deviceSpecificLedChangeDelayMs"))
        {
            // Looks for a millisecond delay by model number, then by commercial name. With no
            // match, the delay stays unchanged.
            Map<String, String> specificDelays = (Map<String, String>) Argument.getArgumentValue(argument);
            String delay = null;
            if (specificDelays != null)
            {
                delay = specificDelays.get(descriptor.getModelNumber());
            }
            if (delay == null)
            {
                delay = specificDelays != null ? specificDelays.get(descriptor.getCommercialName()) : null;
            }
            if (delay != null)
            {
                changeDelayNs = Argument.getIntegerValue(delay).longValue() * 1000000L;
            }
            return true;
        }
        else if (argument.getName().equals("ledColors"))
        {
            // Colour lists are looked up by model number, then by lower-cased manufacturer, then
            // by "*".
            Map<String, List<Map<String, String>>> colorsMap = Argument.getLedColors(argument);
            List<Map<String, String>> colors = colorsMap.get(descriptor.getModelNumber());
            if (colors == null)
            {
                colors = colorsMap.get(descriptor.getDeviceManufacturer().toLowerCase());
            }
            if (colors == null)
            {
                colors = colorsMap.get("*");
            }

            if (colors != null && colors.size() > 0)
            {
                // The list is cleared only when a non-empty match exists, so an unmatched argument
                // keeps the descriptor's colours.
                ledColors.clear();

                String ledColorsInstruction = "";
                // Each map pairs display names with colour strings. Every entry adds one parsed
                // colour, in iteration order, and one bold, comma-separated name to the
                // instruction text. A value of exactly "#FFFFFF" is bolded without a colour span.
                for (Map<String, String> color : colors)
                {
                    for (String English : color.keySet())
                    {
                        if (!ledColorsInstruction.isEmpty())
                        {
                            ledColorsInstruction += ", ";
                        }
                        if (color.get(English).equals("#FFFFFF"))
                        {
                            ledColorsInstruction += HtmlUtils.addBold(English);
                        }
                        else
                        {
                            ledColorsInstruction += HtmlUtils.addBold(HtmlUtils.addColor(English, color.get(English)));
                        }
                        ledColors.add(Color.parseColor(color.get(English)));
                    }
                }
                // The joined names are substituted into the custom instruction string, which
                // initialTestSetup and waitScreenLock then prefer.
                customInstructions = String.format(getContext().getString(R.string.led_test_initial_instructions_custom),
                        ledColorsInstruction);
            }
            return true;
        }
        else
        {
            return super.setArgument(argument);
        }
    }

    /**
     * Builds a high-importance channel whose id ends in the colour's int value; for Color.RED that
     * suffix is -65536. The channel has lights on, no sound and the zero vibration pattern.
     */
    private void createLedChannel(int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = getContext().getString(R.string.app_name);
            String description = getContext().getString(R.string.led_test_label);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("com.raltevex.prodiagnostics.ledtest" + color, name, importance);

            if (descriptor.shouldShowSingleNotificationForLed())
            {
                // Devices showing a single notification always use green
                mChannel.setLightColor(Color.GREEN);
            }
            else
            {
                mChannel.setLightColor(color);
            }
            mChannel.enableLights(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
            mChannel.setSound(null, audioAttributes);
            mChannel.setVibrationPattern(vibrationPattern);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public TestTypes.TestType getTestType()
    {
        return TestTypes.TestType.LED;
    }

    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean isImageAutoRotate()
    {
        return false;
    }

    /**
     * Reads a manufacturer-specific Settings.System key for three manufacturers and reports false
     * only when that key is 0. Every other manufacturer counts as enabled, as does any exception,
     * such as SettingNotFoundException for an absent key.
     */
    private boolean isLedNotificationEnabled()
    {
        // Some devices have option to disable LED notifications (verify if is enabled)
        try
        {

            if (descriptor.getDeviceManufacturer().equalsIgnoreCase("samsung"))
            {
                if (android.provider.Settings
                        .System
                        .getInt(getContext().getContentResolver(), "led_indicator_missed_event") == 0)
                {
                    return false;
                }
            }
            else if (descriptor.getDeviceManufacturer().equalsIgnoreCase("lge"))
            {
                if (android.provider.Settings
                        .System
                        .getInt(getContext().getContentResolver(), "lge_notification_light_pulse") == 0)
                {
                    return false;
                }
            }
            else if (descriptor.getDeviceManufacturer().equalsIgnoreCase("Google"))
            {
                if (android.provider.Settings
                        .System
                        .getInt(getContext().getContentResolver(), "notification_light_pulse") == 0)
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Logger.Level.ERROR, e.getMessage());
        }
        return true;
    }

    /**
     * Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without leaving
     * a registration behind. USB and AC plugs count as powered; a wireless plug or a missing
     * intent counts as unplugged.
     */
    private boolean isUsbPowered()
    {
        int chargePlug = -1;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, intentFilter);
        if (intent != null)
        {
            chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC)
        {
            return true;
        }
        return false;
    }

    /**
     * True, matching a flow whose colour cycle runs with the screen off.
     */
    @Override
    public boolean doesRunInBackground()
    {
        return true;
    }

}

/*
 * Runs a screen fill check that steps through solid and gradient fill items shown by
 * LcdFillTestActivity, and passes once every item reports that it was shown. setup builds
 * displayItems from the fillColors argument with a null placeholder at index 0, and in operator
 * audit mode it sends the dead spot settings to the registered observers. The activity moves
 * through the list with getNextLeftImage and getNextRightImage. These share currentIndex and
 * lastImageTime with the 500 ms updateControls loop, which shows a reminder toast when an image
 * stays on screen for six seconds. Arguments and observers must be in place before setup runs.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.graphics.Color;
import android.os.Build;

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
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.DrawableUtils;
import com.raltevex.prodiagnosticscore.utils.FillColor;
import com.raltevex.prodiagnosticscore.utils.GradientColor;
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.utils.LcdFillColor;
import com.raltevex.prodiagnosticscore.visualcontrol.LcdFillTestActivity;

import java.util.ArrayList;
import java.util.List;

public class LcdFillTest extends Test
{
    ///////////////////////////////////////////////////////////////////////////
    /////////////   Constants                         ////////
    ///////////////////////////////////////////////////////////////////////////
    public static final String   DEAD_SPOT_RADIUS_ARGUMENT_NAME              = "deadSpotRadius";
    public static final String   NUMBER_OF_DEAD_SPOTS_ARGUMENT_NAME          = "numberOfDeadSpots";
    public static final String   SCREEN_BORDER_SIZE_ARGUMENT_NAME            = "screenBorderSize";
    public static final String   MIN_DISTANCE_BETWEEN_DEAD_SPOTS_ARGUMENT_NAME = "minDistanceBetweenDeadSpots";
    public static final String   DEAD_SPOT_COLOR_ARGUMENT_NAME               = "deadSpotColor";
    public static final String   FILL_COLORS_ARGUMENT_NAME                   = "fillColors";

    ///////////////////////////////////////////////////////////////////////////
    /////////////   Private Fields                    ////////
    ///////////////////////////////////////////////////////////////////////////
    private DeviceDescriptor     descriptor;

    /**
     * After setup, index 0 is the null placeholder and the following indexes follow the order of
     * fillColors. Any object of another type found here blocks the pass.
     */
    private List<Object>         displayItems;

    /**
     * Set by the activity. While true and not in robot mode, the six-second reminder timer runs.
     */
    private boolean              displayingImage;

    /**
     * Position in displayItems, kept within 0 to size - 1 by the wrap-around in the two navigation
     * methods.
     */
    private int                  currentIndex;

    /**
     * nanoTime of the last navigation or reminder. It is reset on every poll while no image is
     * showing, so the six seconds count only while an image is up.
     */
    private long                 lastImageTime;

    private long                 elapsedTime;

    private boolean              displayingToast;

    /**
     * Receive the toast and audit parameter callbacks; addObserver refuses duplicates.
     */
    private List<LcdFillTestObserver> observers2;

    ///////////////////
    // Audit parms
    private int                  deadSpotRadius                              = 6;

    /**
     * The audit defaults here are pixel values; setArgument converts dp input to pixels. Radius
     * and border are capped at a third of the screen width, distance at the screen height, and the
     * spot count at 100.
     */
    private int                  numberOfDeadSpots                           = 3;

    private int                  screenBorderSize                            = 0;        // px

    private int                  minDistanceBetweenDeadSpots                 = 20;

    private int                  deadSpotColor                               = Color.WHITE;

    /**
     * Empty after init and replaced as a whole by the fillColors argument. Only FillColor and
     * GradientColor entries become display items.
     */
    private List<LcdFillColor>   fillColors;

    ///////////////////////////////////////////////////////////////////////////
    /////////////   Public Methods                    ////////
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void init()
    {
        super.init();
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        this.setName(R.string.lcd_fill_test_label);
        this.setDescription(R.string.lcd_fill_test_description);
        this.setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_fill.png"));
        this.setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_fill.png"));
        this.setDetailsImage("images/test_panels/lcd_fill_sequence_test.png");

        // The lists start empty; no fill items exist until setup runs.
        displayItems = new ArrayList<Object>();
        observers2 = new ArrayList<LcdFillTestObserver>();

        fillColors = new ArrayList<LcdFillColor>();
    }

    @Override
    public Class<? extends TestActivity> getActivityClass()
    {
        return LcdFillTestActivity.class;
    }

    @Override
    public void teardown()
    {
    }

    @Override
    public void setup()
    {
        super.setup();
        StringBuilder results = new StringBuilder();
        results.append(getContext().getString(R.string.lcd_fill_test_results));
        // On devices with a navigation bar, a bold hint is added, with the KitKat-and-later
        // wording chosen by SDK level.
        if (descriptor.hasNavigationBar())
        {
            results.append("<br>");
            results.append("<br>");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {

                results.append(HtmlUtils.addBold(getContext().getString(R.string.lcd_fill_test_navigation_bar_instructions_kitkat)));
            }
            else
            {
                results.append(HtmlUtils.addBold(getContext().getString(R.string.lcd_fill_test_navigation_bar_instructions)));
            }
         }
        setResults(results.toString());
        currentIndex = 0;

        // Placeholder object used as the first item for LcdFillTestActivity
        displayItems.clear();
        displayItems.add(null);

        // Each solid color's hex string is parsed here, so an unparsable value throws from setup.
        // Entries of neither type are skipped.
        for (LcdFillColor fillcolor : fillColors)
        {
            if (fillcolor instanceof FillColor)
            {
                FillColor solidcolor = (FillColor) fillcolor;
                displayItems.add(new LcdFillTestActivity.LcdFillColorInfo(Color.parseColor(solidcolor.getHexColor())));
            }
            if (fillcolor instanceof GradientColor)
            {
                GradientColor gradient = (GradientColor) fillcolor;
                displayItems.add(new LcdFillTestActivity.LcdGradientColorInfo(gradient));
            }

        }

        displayingImage = false;

        // Only observers registered before this point receive the parameters.
        if (isOperatorAuditTest())
        {
            // Send the audit test parameters to the observers
            for (LcdFillTestObserver observer : observers2)
            {
                observer.setAuditDeadSpotParameters(deadSpotRadius, numberOfDeadSpots, screenBorderSize, minDistanceBetweenDeadSpots, deadSpotColor);
            }
        }
    }

    @Override
    public TestState getFirstRunState()
    {
        return new TestState(this, "UPDATE_CONTROLS", "updateControls");
    }

    public TestState updateControls()
    {
        boolean allShowed = true;

        // Combines wasShowed with AND over all items, skipping the placeholder, while an unknown
        // type forces false. With no fill colors the list holds only the placeholder, so the run
        // passes on the first poll.
        for (Object displayItem : displayItems)
        {
            if (displayItem instanceof LcdFillTestActivity.LcdFillColorInfo)
            {
                allShowed &= ((LcdFillTestActivity.LcdFillColorInfo) displayItem).wasShowed();
            }
            else if (displayItem instanceof LcdFillTestActivity.LcdFillImage)
            {
                allShowed &= ((LcdFillTestActivity.LcdFillImage) displayItem).wasShowed();
            }
            else if (displayItem instanceof LcdFillTestActivity.LcdGradientColorInfo)
            {
                allShowed &= ((LcdFillTestActivity.LcdGradientColorInfo) displayItem).wasShowed();
            }
            else if (displayItem == null)
            {
                // We ignore this for now
            }
            else
            {
                // Unknown object, we set allShowed to false
                allShowed = false;
            }
        }

        // Passing does not stop the loop, because this method always returns a new timer state.
        if (allShowed)
        {
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }

        // While no image is showing, or in robot mode, the timer is only reset, so no reminder
        // appears.
        if (!displayingImage || BuildConfigUtils.isInRobotMode())
        {
            lastImageTime = System.nanoTime();
        }
        else
        {
            elapsedTime = (System.nanoTime() - lastImageTime);
            // 6 seconds in nanoseconds
            if ((elapsedTime) >= 6000000000L && !displayingToast)
            {
                // Pre-KitKat devices with a navigation bar get a variant of the message. Both show
                // currentIndex and size - 1, the count without the placeholder; with three colors,
                // on the second one the toast shows 2 and 3.
                if (descriptor.hasNavigationBar() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    showToast(getContext().getString(R.string.lcd_fill_test_continue_navigation_bar, currentIndex, displayItems.size() - 1));
                }
                else
                {
                    showToast(getContext().getString(R.string.lcd_fill_test_continue, currentIndex, displayItems.size() - 1));
                }
                displayingToast = false;
                // Resetting the timer makes the reminder repeat about every six seconds, at the
                // 500 ms poll resolution, while the same image stays up.
                lastImageTime = System.nanoTime();
            }
        }

        return new TimerTestState(LcdFillTest.this, "UPDATE_CONTROLS", "updateControls", 500);
    }

    public Object getNextLeftImage()
    {
        // Moves forward and wraps to the placeholder: with three colors the size is 4, and index 3
        // goes to 0. It also restarts the reminder timer and hides any toast.
        lastImageTime = System.nanoTime();

        hideToast2();

        currentIndex++;
        if (currentIndex >= displayItems.size())
        {
            currentIndex = 0;
        }
        logger.log(Logger.Level.INFO, "Showing image " + currentIndex);
        return displayItems.get(currentIndex);
    }

    public Object getNextRightImage()
    {
        // Moves back and wraps to the end: from 0 it goes to size - 1, which is 3 with three
        // colors.
        lastImageTime = System.nanoTime();
        hideToast2();

        currentIndex--;
        if (currentIndex < 0)
        {
            currentIndex = displayItems.size() - 1;
        }
        logger.log(Logger.Level.INFO, "Showing image " + currentIndex);
        return displayItems.get(currentIndex);
    }

    public void setDisplayingImage(boolean displayingImage)
    {
        this.displayingImage = displayingImage;
    }

    public void setDisplayingToast(boolean displayingToast)
    {
        this.displayingToast = displayingToast;
    }

    public void addObserver(LcdFillTestObserver observer2)
    {
        // Duplicates are found with contains, so an observer added twice is stored and notified
        // once.
        if (!observers2.contains(observer2))
        {
            this.observers2.add(observer2);
        }
    }

    public void removeObserver(LcdFillTestObserver observer2)
    {
        this.observers2.remove(observer2);
    }

    private void showToast(String text)
    {
        for (LcdFillTestObserver observer : observers2)
        {
            observer.displayToast(text);
        }
    }

    private void hideToast2()
    {
        for (LcdFillTestObserver observer : observers2)
        {
            observer.hideToast();
        }
    }

    @Override
    public TestTypes.TestType getTestType()
    {
        return TestTypes.TestType.DISPLAY;
    }

    @Override
    public Test.TestSupport getTestSupport()
    {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean setArgument(final Argument argument)
    {
        boolean handled = false;

        if (argument.equals(DEAD_SPOT_RADIUS_ARGUMENT_NAME))
        {
            // Converted from dp to pixels and then capped at a third of the display width; on a
            // screen 1080 px wide the cap is 360 px.
            float deadSpotRadiusDp = Argument.getFloatValue(argument.getValue());

            // Use one third of the screen width as the maximum radius
            int maximumRadiusPixels = getContext().getResources().getDisplayMetrics().widthPixels / 3;

            // Convert to pixels for internal use
            deadSpotRadius = DrawableUtils.DpToPixel(deadSpotRadiusDp);

            if (deadSpotRadius > maximumRadiusPixels)
            {

                deadSpotRadius = maximumRadiusPixels;

                logger.log(Logger.Level.INFO, "Dead spot radius argument is too large, " + "Value was changed to " + maximumRadiusPixels + " pixels " + "or " + DrawableUtils.PixelToDp(maximumRadiusPixels) + "dp");
            }
            handled = true;
        }
        else if (argument.equals(NUMBER_OF_DEAD_SPOTS_ARGUMENT_NAME))
        {
            // Only the upper cap of 100 is applied; zero or negative values are kept as given.
            numberOfDeadSpots = Argument.getIntegerValue(argument.getValue());

            // Cap the number of dead spots at 100
            final int maximumSpots = 100;
            if (numberOfDeadSpots > maximumSpots)
            {
                numberOfDeadSpots = maximumSpots;
                logger.log(Logger.Level.INFO, "Number of Dead Spots argument is too large, " + "Value was changed to " + numberOfDeadSpots);
            }
            handled = true;
        }
        else if (argument.equals(MIN_DISTANCE_BETWEEN_DEAD_SPOTS_ARGUMENT_NAME))
        {
            // Converted to pixels and capped at the display height, for example 1920 on a 1080 by
            // 1920 screen.
            int dp = Argument.getIntegerValue(argument.getValue());

            int maxValue = getContext().getResources().getDisplayMetrics().heightPixels;

            // Convert to pixels and and use displays height as maximum for now
            minDistanceBetweenDeadSpots = DrawableUtils.DpToPixel(dp);

            if (minDistanceBetweenDeadSpots > maxValue)
            {
                minDistanceBetweenDeadSpots = maxValue;

                logger.log(Logger.Level.INFO, "Minimum distance between dead spots argument is too large, " + "Value was changed to " + maxValue + " pixels " + "or " + DrawableUtils.PixelToDp(maxValue) + "dp");
            }
            handled = true;
        }
        else if (argument.equals(SCREEN_BORDER_SIZE_ARGUMENT_NAME))
        {

            // Converted to pixels and capped at a third of the display width, the same as the
            // radius.
            int dp = Argument.getIntegerValue(argument.getValue());

            int maximumBorderSizePixels = getContext().getResources().getDisplayMetrics().widthPixels / 3;

            // Convert to pixels
            screenBorderSize = DrawableUtils.DpToPixel(dp);

            if (screenBorderSize > maximumBorderSizePixels)
            {

                screenBorderSize = maximumBorderSizePixels;

                logger.log(Logger.Level.INFO, "Minimum border size argument is too large, " + "Value was changed to " + maximumBorderSizePixels + " pixels " + "or " + DrawableUtils.PixelToDp(maximumBorderSizePixels) + "dp");
            }
            handled = true;
        }
        else if (argument.equals(DEAD_SPOT_COLOR_ARGUMENT_NAME))
        {

            // Parse the color string, falling back to white
            try
            {
                // The catch also covers a value that is not a String, because the failed cast is
                // an Exception too; in both cases the color falls back to white.
                deadSpotColor = Color.parseColor((String) Argument.getArgumentValue(argument));
            }
            catch (Exception ex)
            {
                logger.log(Logger.Level.INFO, "Could not parse color, setting default color: White");
                deadSpotColor = Color.WHITE;
            }

            handled = true;
        }
        else if (argument.equals(FILL_COLORS_ARGUMENT_NAME))
        {
            // Unchecked cast, and the list is used as given. setup reads it, so this argument
            // takes effect only if it is set before setup.
            this.fillColors = (List<LcdFillColor>) Argument.getArgumentValue(argument);
            handled = true;
        }
        else
        {
            handled = super.setArgument(argument);
        }
        return handled;
    }

    @Override
    public int getInstructionDialogMessage()
    {
        return R.string.lcd_fill_test_instruction_dialog;
    }

    @Override
    public boolean isImageAutoRotate()
    {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////   Inner Classes                     ////////
    ///////////////////////////////////////////////////////////////////////////
    public static interface LcdFillTestObserver
    {
        /**
         * Called through showToast when the reminder is due.
         */
        void displayToast(String text);

        /**
         * Called through hideToast2 on every navigation step.
         */
        void hideToast();

        /**
         * Radius, border and distance arrive in pixels; the color is an ARGB int from
         * Color.parseColor or Color.WHITE.
         */
        void setAuditDeadSpotParameters(final int deadSpotRadius, final int numberOfDeadSpots, final int screenBorderSize, final int minDistanceBetweenDeadSpots, final int deadSpotColor);
    }

    @Override
    public TestState getPreconditionState()
    {
        return null;
    }

    @Override
    public boolean doesRunInBackground()
    {
        return true;
    }

    @Override
    public boolean supportsOperatorAuditTesting()
    {
        return true;
    }

}

/*
 * Shows the LcdFillTest's fill items full screen and steps through them with horizontal flings. A
 * solid colour, a drawable resource or a multi-band gradient replaces the background, and the test
 * chrome, app bar and navigation bar stay hidden until the test hands back no item, which restores
 * them. Touches on the layout, the scroll view, its children and any gradient layout all feed one
 * GestureDetectorCompat, whose onFling asks the test for the next left or right item once
 * onSetupComplete has run. As the test's observer, the activity also shows and hides centred
 * toasts and receives the dead-spot area drawn over operator audit items. On edge-screen devices
 * where Slook is available, solid colours are mirrored onto the edge panel.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.gui.DeadSpotGenerator;
import com.raltevex.prodiagnosticscore.gui.views.Toast;
import com.raltevex.prodiagnosticscore.tests.LcdFillTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.GradientColor;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailSubWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used for the LCD fill tests.  Shows the images that fill up the LCD display referenced in {@link LcdFillTest}.
 */
public class LcdFillTestActivity extends FullScreenTestActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, LcdFillTest.LcdFillTestObserver
{
    private LcdFillTest lcdFillTest;

    /**
     * Kept in a field so the UI-thread runnable in displayToast reads the latest message at the
     * time it runs.
     */
    private String toastMessage;
    /**
     * The last toast shown, kept so hideToast and onDestroy can cancel it.
     */
    private Toast toast = null;

    /**
     * Flings are ignored until onSetupComplete sets this.
     */
    private boolean setupComplete;

    private DeviceDescriptor deviceDescriptor;
    private GestureDetectorCompat gestureDetector;
    /**
     * Starts empty, so an audit overlay drawn before setAuditDeadSpotParameters shows no spots.
     */
    private List<DeadSpotGenerator.DeadSpot> deadSpots = new ArrayList<>();

    private RelativeLayout testLayout;

    /**
     * Stays null on devices without an edge screen or when initialization fails, and every
     * edge-screen step checks it.
     */
    private Slook slook;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setupComplete = false;

        lcdFillTest = (LcdFillTest) getTest();
        lcdFillTest.addObserver(this);

        gestureDetector = new GestureDetectorCompat(this, this);

        testLayout = (RelativeLayout) findViewById(R.id.testRelativeLayout);
        // The layout, the scroll view and each direct child of the layout all forward touches to
        // the gesture detector, so a fling is seen wherever it starts. Nested children are not
        // registered here.
        testLayout.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);
        for(int i = 0; i < testLayout.getChildCount(); i++)
        {
            testLayout.getChildAt(i).setOnTouchListener(this);
        }

        // If the device has a navigation bar, show it at the start
        if(deviceDescriptor.hasNavigationBar())
        {
            setNavigationBarVisibility(true);
        }

        // If the device has an edge screen, get the Edge SDK ready to be used
        if(deviceDescriptor.hasEdgeScreen())
        {
            slook = new Slook();
            try
            {
                // Either exception leaves slook null and ends onCreate early, which skips only the
                // edge sub-window request below.
                slook.initialize(this);
            }
            catch (SsdkUnsupportedException e)
            {
                slook = null; // means this device doesn't have an edge device
                return;
            }
            catch (NoSuchMethodError e)
            {
                slook = null; // means this device doesn't have an edge device
                return; //get signature error when accessing initialize API
            }

            // edge screen feature
            if (slook.isFeatureEnabled(6))
            {
                // Requested only when Slook reports feature 6, and the same check guards every
                // later change to the edge panel.
                SlookCocktailSubWindow.getSubWindow(this).requestFeature(1);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels a toast that is still showing when the activity goes away.
        if(toast != null)
        {
            toast.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that no view consumed reach the activity and are fed to the same detector.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        // Ignores flings before setup and any that are not mainly horizontal, including equal
        // speeds. For example, velocityX -900 with velocityY 300 passes and, being negative, asks
        // for the next left item, while velocityX 300 with velocityY -900 is rejected.
        if(!setupComplete || Math.abs(velocityX) <= Math.abs(velocityY))
        {
            return false;
        }

        if(velocityX > 0) // fling to the right
        {
            applyDisplayItem(lcdFillTest.getNextRightImage());
        }
        else // fling to the left
        {
            applyDisplayItem(lcdFillTest.getNextLeftImage());
        }

        // Returning true marks the fling as handled.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        gestureDetector.onTouchEvent(event);

        // Returns false, so the view's own touch handling still runs after the detector has seen
        // the event.
        return false;
    }

    /**
     * Applies the current LCD fill image to the whole screen, or restores the normal test screen when there is none.
     */
    private void applyDisplayItem(Object displayItem)
    {
        // A null item from the test restores the normal screen: it hides the toast, picks the
        // background colour by build flavour, removes the overlays and shows the chrome, app bar
        // and navigation bar again.
        if(displayItem == null)
        {
            hideToast();
            lcdFillTest.setDisplayingImage(false);
            if (BuildConfigUtils.isProDiagnostics())
            {
                testLayout.setBackgroundColor(Color.WHITE);
            }
            else if (BuildConfigUtils.isBBRE())
            {
                testLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_material_dark));
            }
            else
            {
                testLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_background));
            }
            // Removes, by their ids, the gradient and dead-spot views that were added when an item
            // was shown.
            testLayout.removeView(findViewById(R.id.gradient_linear_layout));
            testLayout.removeView(findViewById(R.id.dead_spots));

            buttonBar.setVisibility(View.VISIBLE);
            if (BuildConfigUtils.isConsumer())
            {
                findViewById(R.id.testCardView).setVisibility(View.VISIBLE);
                findViewById(R.id.backgroundGradient).setVisibility(View.VISIBLE);
            }
            else
            {
                scrollView.setVisibility(View.VISIBLE);
            }

            getSupportActionBar().show();

            // If the device has a navigation bar, show it again
            if(deviceDescriptor.hasNavigationBar())
            {
                setNavigationBarVisibility(true);
            }

            // If the device has an edge screen, hide it now
            if(deviceDescriptor.hasEdgeScreen() && slook != null)
            {
                // Clears the edge panel's content.
                if (slook.isFeatureEnabled(6))
                {
                    SlookCocktailSubWindow.setSubContentView(this, null);
                }
            }
        }
        else
        {
            lcdFillTest.setDisplayingImage(true);

            buttonBar.setVisibility(View.GONE);
            if (BuildConfigUtils.isConsumer())
            {
                findViewById(R.id.testCardView).setVisibility(View.GONE);
                findViewById(R.id.backgroundGradient).setVisibility(View.GONE);
            }
            else
            {
                scrollView.setVisibility(View.GONE);
            }

            // The previous item's gradient is removed first, so at most one gradient layout
            // exists, even when two gradients follow each other.
            testLayout.removeView(findViewById(R.id.gradient_linear_layout));

            // The getters below also mark each wrapper as shown.
            boolean isColor = displayItem instanceof LcdFillColorInfo;
            if (isColor)
            {
                testLayout.setBackgroundColor(((LcdFillColorInfo) displayItem).getColor());
            }
            else if (displayItem instanceof LcdFillImage)
            {
                testLayout.setBackgroundResource(((LcdFillImage)displayItem).getImage());
            }
            else if (displayItem instanceof LcdGradientColorInfo)
            {
                GradientColor gradientColor = ((LcdGradientColorInfo) displayItem).getGradientColor();

                // The outer layout runs along the gradient's direction, and each band's layout
                // weight comes from its getSize value.
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setId(R.id.gradient_linear_layout);
                // Gives flings that start on the gradient a path to the detector.
                linearLayout.setOnTouchListener(this);

                if (gradientColor.getDirection().equalsIgnoreCase("horizontal"))
                {
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
                else
                {
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                }

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)); // (Width,Height)

                for (int i = 0; i < gradientColor.getGradients().size(); i++)
                {
                    // Construct layout for row/column (of colours)
                    LinearLayout colourLayout = new LinearLayout(this);
                    colourLayout.setOrientation(LinearLayout.VERTICAL);
                    colourLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            gradientColor.getGradients().get(i).getSize()));

                    // Each band fades from its start colour to its end colour. The fade runs top
                    // to bottom, or left to right when the band's own direction is horizontal.
                    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM; // sets the gradient transition
                    if (gradientColor.getGradients().get(i).getDirection().equalsIgnoreCase("horizontal"))
                    {
                        orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                    }

                    GradientDrawable gradientDrawable = new GradientDrawable(
                            orientation,
                            new int[] {gradientColor.getGradients().get(i).getStartColor(), gradientColor.getGradients().get(i).getEndColor()});
                    gradientDrawable.setCornerRadius(0);
                    // setBackground exists from API 16, so older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16)
                    {
                        colourLayout.setBackground(gradientDrawable);
                    }
                    else
                    {
                        colourLayout.setBackgroundDrawable(gradientDrawable);
                    }

                    linearLayout.addView(colourLayout);
                }
                testLayout.addView(linearLayout);
            }

            // Hide the app bar so it doesn't overlay on top
            getSupportActionBar().hide();

            // If the device has a navigation bar, hide it now
            if(deviceDescriptor.hasNavigationBar())
            {
                setNavigationBarVisibility(false);
            }

            // Any old dead-spot view is dropped, and a new one is added only for operator audit
            // tests. Being added last, it draws above the fill.
            testLayout.removeView(findViewById(R.id.dead_spots));

            if(lcdFillTest.isOperatorAuditTest())
            {
                View deadSpotView = new View(this)
                {
                    @Override
                    protected void onDraw(Canvas canvas)
                    {
                        // Reads the deadSpots field at draw time, so a list replaced by
                        // setAuditDeadSpotParameters appears on the next redraw.
                        for(int i = 0; i < deadSpots.size(); i++)
                        {
                            canvas.drawCircle(
                                    deadSpots.get(i).getX(),
                                    deadSpots.get(i).getY(),
                                    deadSpots.get(i).getRadius(),
                                    deadSpots.get(i).getPaint());
                        }
                    }
                };

                deadSpotView.setId(R.id.dead_spots);
                testLayout.addView(deadSpotView);
            }

            // If this device has an edge screen, draw the colour LCD fill on the edge screen
            if(deviceDescriptor.hasEdgeScreen() && slook != null)
            {
                if (slook.isFeatureEnabled(6))
                {
                    // Solid colours are copied to the edge panel and gradients clear it, while
                    // images leave whatever the panel showed before.
                    if (isColor)
                    {
                        LinearLayout edgeLayout = new LinearLayout(this);
                        edgeLayout.setBackgroundColor(((LcdFillColorInfo) displayItem).getColor());
                        SlookCocktailSubWindow.setSubContentView(this, edgeLayout);
                    }
                    else if (displayItem instanceof LcdGradientColorInfo)
                    {
                        SlookCocktailSubWindow.setSubContentView(this, null);
                    }
                }
            }
        }
    }

    @Override
    public void displayToast(String toastMessage)
    {
        this.toastMessage = toastMessage;
        // The test's flag changes at once, even though the toast itself appears later on the UI
        // thread.
        lcdFillTest.setDisplayingToast(true);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                toast = new Toast(LcdFillTestActivity.this);
                toast.setText(LcdFillTestActivity.this.toastMessage);
                toast.setDuration(0);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public void hideToast()
    {
        lcdFillTest.setDisplayingToast(false);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Null when no toast has been shown yet.
                if(toast != null)
                {
                    toast.cancel();
                }
            }
        });
    }

    @Override
    public void onSetupComplete()
    {
        super.onSetupComplete();

        this.setupComplete = true;
    }

    @Override
    public void setAuditDeadSpotParameters(int minX, int maxX, int minY, int maxY, int deadSpotQuantity)
    {
        // Replaces the whole list with a new generator result for the given bounds and quantity.
        // An overlay already on screen picks it up when it next draws.
        deadSpots = new DeadSpotGenerator().getDeadSpotArray(minX, maxX, minY, maxY, deadSpotQuantity);
    }

    @Override
    public void handleContinue()
    {
        super.handleContinue();

        // Continuing shows the next left item, just as a leftward fling does.
        applyDisplayItem(lcdFillTest.getNextLeftImage());
    }

    /**
     * Wrapper class to remember if this specific image was shown to the user.
     */
    public static class LcdFillImage
    {
        private int image;
        private boolean shown;

        public LcdFillImage(int image)
        {
            this.image = image;

            shown = false;
        }

        /**
         * Reading the image marks it as shown, so wasShowed turns true once this getter has been
         * called, whether for display or elsewhere.
         */
        public int getImage()
        {
            shown = true;

            return image;
        }

        public boolean wasShowed()
        {
            return shown;
        }
    }

    /**
     * Wrapper class to remember if this specific color was shown to the user.
     */
    public static class LcdFillColorInfo
    {
        private int color;
        private boolean shown;

        public LcdFillColorInfo(int color)
        {
            this.color = color;

            shown = false;
        }

        /**
         * Reading the colour marks it as shown, including the second read that copies it to the
         * edge panel.
         */
        public int getColor()
        {
            shown = true;

            return color;
        }

        public boolean wasShowed()
        {
            return shown;
        }
    }

    /**
     * Gradient counterpart of the colour and image wrappers: reading the gradient marks it as
     * shown, and wasShowed reports whether that has happened.
     */
    public static class LcdGradientColorInfo
    {
        private GradientColor gradientColor;
        private boolean shown;

        public LcdGradientColorInfo(GradientColor gradientColor)
        {
            this.gradientColor = gradientColor;

            shown = false;
        }

        public GradientColor getGradientColor()
        {
            shown = true;

            return gradientColor;
        }

        public boolean wasShowed()
        {
            return shown;
        }
    }
}

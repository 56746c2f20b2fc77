/*
 * Runs a screen paint test in which the user covers a full-screen bitmap, sized to the real
 * display, with grid-snapped squares drawn under each finger. After the start button, a PaintView
 * is added that paints the background and optional pattern into the shared canvas, turns touches
 * into squares and passes the bitmap to the LcdPaintTest on each release. The activity is also the
 * test's listener, so the test can clear or partly clear the bitmap, rotate, change orientation or
 * square size, with view changes posted to the UI thread. While painting it times how long each
 * pointer count is held and logs the shares when the test passes.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.tests.EdgeScreenPaintTest;
import com.raltevex.prodiagnosticscore.tests.LcdPaintTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.MathUtils;

import java.util.HashMap;
import java.util.Map;

public class LcdPaintTestActivity extends StartButtonTestActivity
        implements LcdPaintTest.LcdPaintTestListener {

    /**
     * The square size to use in drawing gesture
     */
    protected int squareSize;

    /**
     * The canvas and bitmap to show content in screen
     */
    protected Bitmap bitmap;
    /**
     * Wraps the current bitmap and is rebuilt every time the bitmap is replaced, so drawing always
     * lands in the bitmap that is shown and handed to the test.
     */
    protected Canvas canvas;

    /**
     * The paint to draw in canvas
     */
    protected Paint paint;

    /**
     * The width and height of each cell in the grid that overlays the bitmap
     */
    private int gridCellWidth;
    /**
     * Touch points are snapped to multiples of these sizes in drawRect, so both must be non-zero
     * before a PaintView receives touches.
     */
    private int gridCellHeight;

    /**
     * This checks whether User is using the drawing mechanism or not.
     */
    protected boolean isPainting;

    /**
     * An instance of the paint view
     */
    protected PaintView paintView;

    /**
     * The paint test (or subclass) that this activity runs
     */
    protected LcdPaintTest lcdPaintTest;

    /**
     * Durations of each pointer count.
     */
    private Map<Integer, Long> pointerCountDurations;

    /**
     * Current pointer count at the moment
     */
    private int currentPointerCount;

    /**
     * Time at which the last pointer count change was registered
     */
    private long lastPointerChangeTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make sure the status bar is hidden
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixelDensity = metrics.densityDpi;
        int screenHeight;
        int screenWidth;

        // getRealSize includes system bars such as the navigation bar; the older metrics exclude
        // it, which is why the else branch adds its height back when the bar will be hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point realSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(realSize);
            screenHeight = realSize.y;
            screenWidth = realSize.x;
        } else {
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            // If the navigation bar is hidden, its height becomes part of the available height
            DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
            if (deviceDescriptor.hideNavigationBar()) {
                Resources resources = getResources();
                // getIdentifier returns 0 when the platform has no such dimension, so the height
                // is only added for a positive id.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                    screenHeight += navigationBarHeight;
                }
            }
        }

        createBitmap(screenWidth, screenHeight);
        canvas = new Canvas(bitmap);
        isPainting = false;

        // Number of horizontal grid divisions, chosen so that it divides the screen width if possible
        int horizontalGridDivisions = MathUtils.findDivisorForWholeQuotient(24, screenWidth, 10);
        // A non-dividing count is only logged; the integer division below truncates, for example
        // 1080 px over 24 divisions gives 45 px cells exactly, while 1079 px would give 44.
        if (screenWidth % horizontalGridDivisions != 0) {
            logger.log(Logger.Level.WARN, "Could not find appropriate divider for this screen width [" + screenWidth + "]");
        }

        // The number of divisions gives the width of each grid cell
        gridCellWidth = screenWidth / horizontalGridDivisions;

        // Number of vertical grid divisions, chosen so that it divides the screen height if possible
        int verticalGridDivisions = MathUtils.findDivisorForWholeQuotient(40, screenHeight, 10);
        if (screenHeight % verticalGridDivisions != 0) {
            logger.log(Logger.Level.WARN, "Could not find appropriate divider for this screen height [" + screenHeight + "]");
        }

        // The number of divisions gives the height of each grid cell
        gridCellHeight = screenHeight / verticalGridDivisions;

        // Converts 40 dp to pixels: at 480 dpi this is 3 × 40 = 120 px.
        squareSize = (int)((pixelDensity / 160.0f) * 40.0f);

        // Keeps each square at least two cells tall; with 1920 px over 40 divisions the cells are
        // 48 px, so a 40 px square at 160 dpi is raised to 96 px.
        if (squareSize < (gridCellHeight * 2)) {
            squareSize = gridCellHeight * 2;
            logger.log(Logger.Level.ERROR, "Square size is too small for grid");
        }

        // The test must be an LcdPaintTest or subclass; the listener set here is removed again in
        // onDestroy.
        lcdPaintTest = (LcdPaintTest) getTest();
        lcdPaintTest.setLcdPaintTestListener(this);

        // In robot mode painting starts at once without waiting for the button.
        if (BuildConfigUtils.isInRobotMode()) {
            onStartButtonPress();
        }
    }

    /**
     * Subclasses may override this, but callers rebuild the canvas from the bitmap field right
     * after, so it must be assigned here; ARGB_8888 uses four bytes per pixel, about 8.3 MB for
     * 1080 × 1920.
     */
    protected void createBitmap(int screenWidth, int screenHeight) {
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
                Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onDestroy() {
        if (bitmap != null) {
            // Frees the pixel memory, so nothing may draw into the bitmap after this point.
            bitmap.recycle();
        }
        super.onDestroy();
        lcdPaintTest.clearLcdPaintTestListener(this);
    }

    /**
     * Swaps the start screen for a new PaintView, whose constructor paints the background into the
     * canvas and resets the pointer timing, then enables painting.
     */
    @Override
    protected void onStartButtonPress() {
        super.onStartButtonPress();

        getSupportActionBar().hide();
        if (BuildConfigUtils.isConsumer()) {
            findViewById(R.id.testCardView).setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
        }

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.testRelativeLayout);

        paintView = new PaintView(this);
        rl.addView(paintView);
        isPainting = true;


        // Hide the navigation bar if device supports it
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        if (deviceDescriptor.hideNavigationBar() && lcdPaintTest.getSourceId() != InputDevice.SOURCE_TOUCHPAD) {
            int uiOptions;
            // Sticky immersive mode keeps the bar hidden after an edge swipe shows it briefly; the
            // older flag alone is cleared by the first touch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onBackPressed() {
        // Back while painting discards the drawing by swapping in a blank bitmap sized like the
        // current one, then returns to the start screen. Back when not painting, or during an
        // EdgeScreenPaintTest, closes the activity.
        if (isPainting && !(getTest() instanceof EdgeScreenPaintTest)) {
            // The size is read from the old bitmap before createBitmap replaces it, so the blank
            // one matches.
            int screenHeight = bitmap.getHeight();
            int screenWidth = bitmap.getWidth();
            createBitmap(screenWidth, screenHeight);
            canvas = new Canvas(bitmap);
            isPainting = false;

            restoreInitialView();
            // Tells the test the drawing was discarded so it can react to the return to the start
            // screen.
            lcdPaintTest.backButtonPress();
        } else {
            // Close this activity
            super.onBackPressed();
        }
    }

    /**
     * The PaintView is only hidden, not removed; a later start press adds a new one on top.
     */
    protected void restoreInitialView() {
        getSupportActionBar().show();
        paintView.setVisibility(View.GONE);

        if (BuildConfigUtils.isConsumer()) {
            findViewById(R.id.testCardView).setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
        }

        // Restore the default system UI, which displays the navigation bar again
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public void updateResults(final Test test) {
        // Only the painting case with a start button is handled here, and there only a PASS ends
        // painting; other results are ignored while painting.
        if (!isPainting || !lcdPaintTest.useStartButton()) {
            super.updateResults(test);
        } else {
            if (lcdPaintTest.getSystemResult() == TestResult.TestExecutionResult.PASS) {
                // log touch percentages
                float totalTime = 0.0f;
                // Sums keys 1 up to size minus one, skipping the zero-pointer entry; with 1 → 3000
                // ms and 2 → 1000 ms the total is 4000 and the log shows 75 % and 25 %.
                for (int fingers = 1; fingers < pointerCountDurations.size(); fingers++) {
                    totalTime += pointerCountDurations.get(fingers);
                }
                for (int fingers = 1; fingers < pointerCountDurations.size(); fingers++) {
                    logger.log(Logger.Level.INFO, "Finger count: " + fingers + ". Usage " +
                            (pointerCountDurations.get(fingers) / totalTime * 100) + " %");
                }

                // View changes are posted to the UI thread since this callback may arrive on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPainting = false;
                        restoreInitialView();
                        refreshDetailsImage();
                    }
                });
            }
        }
    }

    /**
     * Calls the parent's updateResults directly, bypassing this class's painting branch, once
     * isPainting has been cleared.
     */
    private void refreshDetailsImage() {
        super.updateResults(lcdPaintTest);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////// Implementation of LcdPaintTestListener ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setDisplayOrientation(final int orientation) {
        // setRequestedOrientation is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(orientation);
            }
        });
    }

    @Override
    public int getDisplayOrientation() {
        // Returns the requested orientation, not the current one, which rotate uses to decide the
        // next value.
        return getRequestedOrientation();
    }

    @Override
    public void clearBitmap() {
        // Clear canvas
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                bitmap.setPixel(x, y, lcdPaintTest.getBackgroundColor());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paintView.invalidate();
            }
        });
    }

    @Override
    public void rotate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toggles between portrait and reverse portrait; any other requested orientation,
                // such as landscape, becomes portrait.
                if (getDisplayOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    @Override
    public void applySoftwareRotation() {
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        // Rows between the bitmap height and the descriptor's display height, for example 1920 −
        // 1794 = 126, are cleared at the top; zero or a negative value clears nothing.
        int navigationHeight = deviceDescriptor.getDisplayHeight() - bitmap.getHeight();

        // Clear the top rows of the canvas
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < navigationHeight; y++) {
                bitmap.setPixel(x, y, lcdPaintTest.getBackgroundColor());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paintView.invalidate();
            }
        });
    }

    @Override
    public void setSquareSize(int squareSize) {
        // Convert the square size from density-independent units to pixels
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float pixelDensity = metrics.densityDpi / 160.0f;
        // For example 30 dp at 320 dpi gives 60 px; unlike onCreate, no two-cell minimum is
        // applied here.
        this.squareSize = (int) (squareSize * pixelDensity);
    }

    @Override
    public void onResume() {
        super.onResume();

        resetFullScreen();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// Inner view class /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    public class PaintView extends View {

        /**
         * Needs the canvas built in onCreate and draws in layers: background color, then an
         * optional image stretched to the canvas size, then the optional pattern.
         */
        public PaintView(Context context) {
            super(context);

            // Set the background color and already apply it to the canvas
            Paint background = new Paint();
            background.setColor(lcdPaintTest.getBackgroundColor());
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), background);

            if (lcdPaintTest.getBackgroundImage() != null) {

                DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

                // The image is stretched to the exact canvas size without filtering, ignoring its
                // aspect ratio.
                Bitmap b = Bitmap.createScaledBitmap(
                        deviceDescriptor.getFileBitmap(lcdPaintTest.getBackgroundImage()),
                        canvas.getWidth(),
                        canvas.getHeight(),
                        false);
                canvas.drawBitmap(b, 0, 0, null);
            }

            paint = new Paint();
            paint.setColor(lcdPaintTest.getPaintColor());

            if (lcdPaintTest.getPaintPattern().equals(LcdPaintTest.PaintPattern.BORDER_AND_X)) {
                // Fill the canvas with the paint color, leaving a border and an X in the background color
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                // The border is 16 dp, for example 48 px at 480 dpi.
                int borderWidth = (int) ((getResources().getDisplayMetrics().densityDpi / 160.0f) * 16.0f);
                canvas.drawRect(0, 0, canvas.getWidth(), borderWidth, background);
                canvas.drawRect(0, 0, borderWidth, canvas.getHeight(), background);
                canvas.drawRect(canvas.getWidth() - borderWidth, 0, canvas.getWidth(),
                        canvas.getHeight(), background);
                canvas.drawRect(0, canvas.getHeight() - borderWidth, canvas.getWidth(),
                        canvas.getHeight(), background);

                // Each diagonal is drawn as one small rectangle per column, extending half the
                // border width around the line point, giving a strip about one border wide.
                int offsetParallelogram = borderWidth / 2;

                // Draw both diagonals
                for (int x = 0; x < canvas.getWidth(); x++) {
                    // Main diagonal y = x·H/W from top-left to bottom-right; on a 1080 × 1920
                    // canvas x = 540 gives y = 960, where both diagonals cross.
                    canvas.drawRect(x - offsetParallelogram, (int) (((
                                    (float) canvas.getHeight()) / canvas.getWidth()) * x) - offsetParallelogram,
                            x + offsetParallelogram,
                            (int) (x * (((float) canvas.getHeight()) / canvas.getWidth()))
                                    + offsetParallelogram, background);
                    // Anti-diagonal y = (W − x)·H/W, running from bottom-left to top-right.
                    canvas.drawRect(x - offsetParallelogram,
                            (int) ((canvas.getWidth() - x) * (((float) canvas.getHeight()) / canvas
                                        .getWidth()))
                                    - offsetParallelogram,
                            x + offsetParallelogram,
                            (int) ((canvas.getWidth() - x) * (((float) canvas.getHeight()) / canvas
                                        .getWidth()))
                                    + offsetParallelogram, background);
                }
            }

            // Initialize the pointer count mechanism (counter for each pointer count)
            pointerCountDurations = new HashMap<Integer, Long>();
            // Key 0 is seeded so the first change away from zero pointers finds a value to add to.
            pointerCountDurations.put(0, 0l);
            currentPointerCount = 0;
            // With a start time of 0, the first change adds the full clock value to key 0, which
            // is why that entry is left out of the logged percentages.
            lastPointerChangeTime = 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        /**
         * Synchronized on this view. The top-left is the cell start minus half a square, the
         * bottom-right the grid line past the far edge; with 45 px cells, a 120 px square and x =
         * 100, it spans 30 to 180.
         */
        protected synchronized void drawRect(int x, int y) {
            // Calculate closest square
            Point origin = new Point();
            origin.x = x;
            origin.y = y;

            Point topLeft = new Point();
            topLeft.x = origin.x - (origin.x % gridCellWidth) - (squareSize / 2);
            topLeft.y = origin.y - (origin.y % gridCellHeight) - (squareSize / 2);

            Point bottomRight = new Point();
            bottomRight.x = ((origin.x + (squareSize / 2)) /
                    gridCellWidth + 1) * gridCellWidth;
            bottomRight.y = ((origin.y + (squareSize / 2)) /
                    gridCellHeight + 1) * gridCellHeight;

            canvas.drawRect(
                    topLeft.x,
                    topLeft.y,
                    bottomRight.x,
                    bottomRight.y,
                    LcdPaintTestActivity.this.paint);
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility", "NewApi"})
        public boolean onTouchEvent(MotionEvent motionEvent) {
            int source = motionEvent.getSource();

            // Only handle events that come from the input source configured for the test
            if (lcdPaintTest.getSourceId() == source) {
                int occurredPointerCount = motionEvent.getPointerCount();
                // A positive limit enables this; exceeding it marks the limit and goes through
                // onBackPressed, yet the event is still processed below.
                if (lcdPaintTest.getInputsLimit() > 0 && occurredPointerCount > lcdPaintTest.getInputsLimit()) {
                    lcdPaintTest.setInputsLimitReached(true);
                    onBackPressed();
                }

                // Add this count to the mapper if necessary
                if (pointerCountDurations.get(occurredPointerCount) == null) {
                    pointerCountDurations.put(occurredPointerCount, 0l);
                }

                // If the pointer count changed, record the current pointer count duration and restart the timer
                if (occurredPointerCount != currentPointerCount) {
                    // The time since the last change is credited to the previous pointer count
                    // before switching to the new one.
                    pointerCountDurations.put(currentPointerCount, pointerCountDurations.get(currentPointerCount) + (System.currentTimeMillis() - lastPointerChangeTime));
                    currentPointerCount = occurredPointerCount;
                    lastPointerChangeTime = System.currentTimeMillis();
                }

                // The action is not masked, so secondary-pointer down and up events match no case
                // and only the timing above runs for them.
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (isPainting) {
                            int count = motionEvent.getPointerCount();
                            for (int i = 0; i < count; i++) {
                                int x = (int) motionEvent.getX(i);
                                int y = (int) motionEvent.getY(i);
                                drawRect(x, y);
                            }
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isPainting) {
                            // Each release while painting passes the current bitmap to the test
                            // and signals that an up event occurred.
                            lcdPaintTest.setBitmap(bitmap);
                            lcdPaintTest.setGotUpEvent(true);
                        }

                        // On release record the current pointer count duration and set the count to 0
                        pointerCountDurations.put(currentPointerCount, pointerCountDurations.get(currentPointerCount) + (System.currentTimeMillis() - lastPointerChangeTime));
                        currentPointerCount = 0;
                        break;
                }

                // Consuming the event keeps the following move and up events coming to this view.
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent motionEvent) {
            // Generic motion events go through the same handler, so the source check decides
            // whether they paint.
            return onTouchEvent(motionEvent);
        }
    }
}

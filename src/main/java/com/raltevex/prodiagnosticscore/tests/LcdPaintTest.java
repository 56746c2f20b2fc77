/*
 * Runs a screen paint test: the user paints over a bitmap supplied by the activity, and a polling
 * state checks whether every pixel has the paint color. The activity pushes the bitmap and up
 * events in through the synchronized setters. verifyIfBitmapAllGreen runs every 100 ms from
 * VERIFY_IMAGE, scans after each up event, and ends with PASS or, after backButtonPress, with
 * FAIL. On devices with a visible navigation bar, a complete scan triggers one software rotation
 * and a second complete scan before passing. Test arguments set the square size, colors, pattern
 * and an input limit.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.InputDevice;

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
import com.raltevex.prodiagnosticscore.visualcontrol.LcdPaintTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

public class LcdPaintTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

    public static final String SQUARE_SIZE_ARGUMENT_NAME = "squareSize";
    public static final String PAINT_COLOR_ARGUMENT_NAME = "paintColor";
    public static final String BACKGROUND_COLOR_ARGUMENT_NAME = "backgroundColor";
    public static final String PAINT_PATTERN_ARGUMENT_NAME = "paintPattern";
    public static final String INPUTS_LIMIT_ARGUMENT_NAME = "inputsLimit";

    /**
     * fromString maps unknown or null strings to FULL_SCREEN, because equals never matches them,
     * so a misspelled argument falls back without an error.
     */
    public enum PaintPattern {
        FULL_SCREEN("FullScreen"),
        BORDER_AND_X("BorderAndX");

        private String value;

        PaintPattern(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static PaintPattern fromString(String value) {
            for (PaintPattern p : PaintPattern.values()) {
                if (p.getValue().equals(value)) {
                    return p;
                }
            }

            return PaintPattern.FULL_SCREEN;
        }
    }

    public static interface LcdPaintTestListener {
        void setSquareSize(int squareSize);
        void setDisplayOrientation(int orientation);
        int getDisplayOrientation();
        void clearBitmap();
        void rotate();
        void applySoftwareRotation();
    }

    private Bitmap bitmap;
    protected LcdPaintTestListener listener;
    /**
     * Set true by the activity when an up event arrives. A scan that finds an unpainted pixel sets
     * it false, so the next scan waits for the next up event.
     */
    private boolean gotUpEvent;
    /**
     * Null unless the squareSize argument is given; setup then passes it to the listener.
     */
    private Integer squareSize;
    /**
     * Verification compares each pixel exactly against this ARGB value, so a pixel differing in
     * any channel, alpha included, counts as unpainted.
     */
    private int paintColor = 0xFF00FF00;
    private int backgroundColor = 0xFFFFFFFF;
    private PaintPattern paintPattern = PaintPattern.FULL_SCREEN;
    /**
     * At zero, the default, setup shows the start message without a limit.
     */
    private int inputsLimit;
    /**
     * Row where the last scan found its first unpainted pixel; later scans start there and skip
     * rows already proven painted. Reset to 0 in setup and after the software rotation.
     */
    private int scanRow;
    //indicates that all pixels in the bitmap are empty
    protected boolean isBitmapEmpty;
    protected DeviceDescriptor descriptor;

    private boolean inputsLimitReached;
    /**
     * True between the first complete scan, which rotated the display, and the second complete
     * scan, which rotates back and passes.
     */
    private boolean softwareRotationApplied;

    /**
     * INCOMPLETE after setup and FAIL once backButtonPress runs; every poll checks it to end the
     * test as failed.
     */
    private TestResult.TestExecutionResult executionResult;

    @Override
    public void init() {
        super.init();
        descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.lcd_paint_test_label);
        setDescription(R.string.lcd_paint_test_description);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_paint.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_lcd_paint.png"));
        setDetailsImage("images/test_panels/lcd_paint_test.png");
    }

    public void setLcdPaintTestListener(LcdPaintTestListener listener) {
        this.listener = listener;
    }

    public void clearLcdPaintTestListener(LcdPaintTestListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void setGotUpEvent(boolean gotUpEvent) {
        this.gotUpEvent = gotUpEvent;
    }

    private synchronized boolean isGotUpEvent() {
        return gotUpEvent;
    }

    /**
     * Only marks the failure; the next verifyIfBitmapAllGreen poll writes the result. If the
     * software rotation was applied, the display is rotated back first.
     */
    public synchronized void backButtonPress() {
        executionResult = TestResult.TestExecutionResult.FAIL;
        if(softwareRotationApplied && listener!=null) {
            listener.rotate();
        }
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return LcdPaintTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();
        bitmap = null;
        gotUpEvent = false;
        isBitmapEmpty = true;
        softwareRotationApplied = false;
        executionResult = TestResult.TestExecutionResult.INCOMPLETE;

        inputsLimitReached = false;

        // Each run scans from the top row.
        scanRow = 0;

        // useStartButton always returns true here; a subclass can override it to leave the results
        // text unset.
        if (useStartButton()) {
            if (getInputsLimit() > 0) {
                String result = String.format(getContext().getString(R.string.lcd_paint_test_start_input_limit), getInputsLimit());
                setResults(result);
            } else {
                setResults(getContext().getString(R.string.lcd_paint_test_start));
            }
        }

        if (listener != null && squareSize != null) {
            listener.setSquareSize(squareSize);
        }
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "VERIFY_IMAGE", "verifyIfBitmapAllGreen");
    }

    public TestState verifyIfBitmapAllGreen() {
        if (isGotUpEvent()) {
            boolean isScreenCompletelyPainted = true;
            Bitmap bitmap = getBitmap();
            if(bitmap!=null) {
                int screenWidth = bitmap.getWidth();
                int screenHeight = bitmap.getHeight();
                // The whole bitmap is copied on each scan, width times height ints; for example, a
                // 1080 by 1920 bitmap needs 2,073,600 entries.
                int[] pixels = new int[screenWidth * screenHeight];

                bitmap.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);

                // Starts at the first pixel of scanRow. Example: with width 1000 and the first
                // unpainted pixel at index 2050, column is 50 and scanRow becomes (2050 - 50) /
                // 1000 = 2, so the next scan starts at index 2000.
                for (int index = scanRow*screenWidth; index < pixels.length; ++index) {
                    if (pixels[index] != paintColor && isScreenCompletelyPainted) {
                        int column = index % screenWidth;

                        scanRow = (index - column) / screenWidth;
                        logger.log(Logger.Level.WARN, "First pixel not painted is (" + column + "," + scanRow + "). Screen width: " + screenWidth + " Screen height: " + screenHeight);
                        isScreenCompletelyPainted = false;
                        break;
                    }else{
                        //does at least one pixel is painted?
                        if(isBitmapEmpty && pixels[index] == paintColor){
                            isBitmapEmpty = false;
                        }
                    }
                }

                if(isScreenCompletelyPainted) {
                    // With no navigation bar, or one the descriptor hides, a single complete scan
                    // is enough to pass.
                    if(!descriptor.hasNavigationBar() || descriptor.hideNavigationBar()) {
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                        setResults(getContext().getString(R.string.test_result_complete));
                        return null;
                    }
                    // Synchronized with backButtonPress so a back press cannot interleave with the
                    // rotation steps. A FAIL already set skips the rotation, and the failure
                    // branch below ends the test; with no listener, nothing happens and polling
                    // continues.
                    synchronized (this) {
                        if(listener != null && executionResult != TestResult.TestExecutionResult.FAIL) {
                            if (softwareRotationApplied) {
                                listener.rotate();
                                softwareRotationApplied = false;
                                setSystemResult(TestResult.TestExecutionResult.PASS);
                                setResults(getContext().getString(R.string.test_result_complete));
                                return null;
                            }else {
                                // First complete scan: rotate and scan again from row 0.
                                // gotUpEvent stays true, so the next poll rescans without waiting
                                // for another up event.
                                listener.applySoftwareRotation();
                                listener.rotate();
                                softwareRotationApplied = true;
                                // start verify bitmap from beginning (with the new orientation).
                                scanRow = 0;
                            }
                        }
                    }
                }else {
                    // Unpainted pixels remain, so the next scan waits for the user to lift the
                    // finger again.
                    setGotUpEvent(false);
                }
            }
        }

        // Checked on every poll, including polls with no up event, so a back press ends the test
        // within about one 100 ms interval.
        if (executionResult == TestResult.TestExecutionResult.FAIL) {
            if (isInputsLimitReached()) {
	            String result = String.format(getContext().getString(R.string.lcd_paint_test_fail_input_limit), getInputsLimit());
                setResults(result);
            } else {
	            setResults("");
            }
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }
        return new TimerTestState(this, "VERIFY_IMAGE", "verifyIfBitmapAllGreen", 100);
    }


    public void setDisplayOrientation(int orientation) {
        if(listener!=null) {
            listener.setDisplayOrientation(orientation);
        }
    }

    public int getSourceId() {
        // A negative descriptor id falls back to the platform touchscreen source.
        if (descriptor.getTouchscreenSourceId() >= 0) {
            return descriptor.getTouchscreenSourceId();
        } else {
            return InputDevice.SOURCE_TOUCHSCREEN;
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.PAINT;
    }

    @Override
    public Test.TestSupport getTestSupport(){
        return Test.TestSupport.ENABLED;
    }

    @Override
    public boolean setArgument(Argument arg) {
        if (arg.equals(SQUARE_SIZE_ARGUMENT_NAME)) {
            squareSize = Argument.getIntegerValue(arg.getValue());
            return true;
        }

        if (arg.equals(PAINT_COLOR_ARGUMENT_NAME)) {
            try {
                // Any failure to cast or parse the value, including the IllegalArgumentException
                // that Color.parseColor throws for an unknown color string, falls back to opaque
                // green 0xFF00FF00.
                paintColor = Color.parseColor((String)Argument.getArgumentValue(arg));
            } catch (Exception e) {
                logger.log(Logger.Level.INFO, "Could not parse color, setting default color: Green");
                paintColor = 0xFF00FF00;
            }
            return true;
        }

        if (arg.equals(BACKGROUND_COLOR_ARGUMENT_NAME)) {
            try {
                // Same fallback as the paint color, here to opaque white 0xFFFFFFFF.
                backgroundColor = Color.parseColor((String)Argument.getArgumentValue(arg));
            } catch (Exception e) {
                logger.log(Logger.Level.INFO, "Could not parse color, setting default color: White");
                backgroundColor = 0xFFFFFFFF;
            }
            return true;
        }

        if (arg.equals(PAINT_PATTERN_ARGUMENT_NAME)) {
            // An unrecognized pattern string becomes FULL_SCREEN through fromString.
            paintPattern = PaintPattern.fromString(arg.getValue());
            return true;
        }

        if (arg.equals(INPUTS_LIMIT_ARGUMENT_NAME)) {
            inputsLimit = Argument.getIntegerValue(arg.getValue());
            return true;
        }

        return super.setArgument(arg);
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.start);
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean doesRunInBackground() {
        // True lets the test keep running while its screen is not in front, so the verification
        // polling continues.
        return true;
    }

    public String getBackgroundImage() {
        return null;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

    @Override
    public boolean isOrientationLocked() {
        return true;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public void teardown() {

    }

    @Override
    public boolean isSubjective() {
        return false;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public PaintPattern getPaintPattern() {
        return paintPattern;
    }

    public void setPaintPattern(PaintPattern paintPattern) {
        this.paintPattern = paintPattern;
    }

    public int getInputsLimit() {
        return inputsLimit;
    }

    public void setInputsLimit(int inputsLimit) {
        this.inputsLimit = inputsLimit;
    }

    public boolean useStartButton() {
        return true;
    }

    public boolean isInputsLimitReached() {
        return inputsLimitReached;
    }

    public void setInputsLimitReached(boolean inputsLimitReached) {
        this.inputsLimitReached = inputsLimitReached;
    }

    @Override
    public int getInstructionDialogMessage() {
        return R.string.lcd_paint_test_instruction_dialog;
    }
}

package com.raltevex.prodiagnosticscore.tests;

import android.os.Looper;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gesture sensor test waits for the user to perform up to 4 gestures. The gestures have to be performed in this order:
 * 1. Up to down gesture
 * 2. Left to right gesture
 * 3. Down to up gesture
 * 4. Right to left gesture
 * Each gesture can be disabled through the test arguments.
 * Once the gestures have been performed on the gesture sensor, the test will show the current angle along with a success
 * message
 *
 */
public class GestureSensorTest extends TransitionDrawableTest implements SgestureHand.ChangeListener {

    private SgestureHand gestureHand;
    /**
     * Written by onChanged() through the listener started on the main looper, and read by the
     * state methods. -1 means no reading yet.
     */
    private AtomicInteger currentAngle;
    /**
     * Read only when setup() builds the steps, so a gestureThreshold argument takes effect only if
     * it is set before setup().
     */
    private int gestureThreshold;
    private GestureStep upDownStep;
    private GestureStep leftRightStep;
    private GestureStep downUpStep;
    private GestureStep rightLeftStep;
    private String[] detailImages;
    private boolean doUpDownGesture;
    private boolean doLeftRightGesture;
    private boolean doDownUpGesture;
    private boolean doRightLeftGesture;

    private class GestureStep {

        private int targetAngle;
        private int tolerance;
        private String[] images;
        private String label;

        /**
         * The tolerance is stored as an absolute value, so a negative threshold widens the range
         * the same way a positive one does.
         */
        public GestureStep(int targetAngle, int tolerance, String[] images, String label) {
            this.targetAngle = targetAngle;
            this.tolerance = Math.abs(tolerance);
            this.images = images;
            this.label = label;
        }

        public String[] getImages() {
            return images;
        }

        public String getLabel() {
            return label;
        }

        public boolean isAngleInRange(int angle) {
            // Rejects the -1 "no reading" marker and any other negative angle.
            if (angle < 0) {
                return false;
            }
            // For target 0 with tolerance 45, fromAngle is -45, shifted to 315, and toAngle is 45.
            // The range then wraps: 315 to 359 or 0 to 45.
            int fromAngle = targetAngle - tolerance;
            if (fromAngle < 0) fromAngle += 360;
            int toAngle = (targetAngle + tolerance) % 360;
            // Without wrap, target 90 with tolerance 45 accepts 45 through 135, both ends
            // included.
            if (fromAngle <= toAngle) {
                return angle >= fromAngle && angle <= toAngle;
            }
            return (angle >= fromAngle && angle < 360) || (angle >= 0 && angle <= toAngle);
        }
    }

    /**
     * The init method is called after an instance of the test has been created. Any initialization that has to be
     * done for the instance goes here.
     */
    public void init() {
        super.init();

        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.gesture_sensor_test_label);
        setDescription(R.string.gesture_sensor_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_gesture_sensor.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_gesture_sensor.png"));
        detailImages = new String[1];
        detailImages[0] = "images/test_panels/gesture_sensor_5_test.png";
        setDetailImages(detailImages);

        gestureThreshold = 45;
        doUpDownGesture = true;
        doLeftRightGesture = true;
        doDownUpGesture = true;
        doRightLeftGesture = true;
        currentAngle = new AtomicInteger(-1);
    }

    /**
     * Initializes the gesture SDK, starts the gesture hand listener and prepares the gesture steps
     * for the current screen orientation
     */
    @Override
    public void setup() {
        super.setup();
        // Clears any angle left from an earlier run, so a stale reading cannot satisfy the first
        // step.
        currentAngle.set(-1);

        Sgesture sgesture = new Sgesture();
        try {
            sgesture.initialize(getContext());
        } catch (IllegalArgumentException | SsdkUnsupportedException e) {
            logger.log(Logger.Level.ERROR, e);
            sgesture = null;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            logger.log(Logger.Level.ERROR, e.getMessage());
            sgesture = null;
        }
        if (sgesture == null) {
            gestureHand = null;
            // A null gestureHand makes getFirstRunState() fail the test, and teardown() skips
            // stop().
            return;
        }

        gestureHand = new SgestureHand(Looper.getMainLooper(), sgesture);
        // Started before the steps below are built. Callbacks received meanwhile only update
        // currentAngle.
        gestureHand.start(0, this);

        // Gesture images as shown on the test screen depending on the current orientation.
        String[] upDownFrames = new String[2];
        upDownFrames[0] = "images/test_panels/gesture_sensor_5_test.png";
        upDownFrames[1] = "images/test_panels/gesture_sensor_6_test.png";
        String[] leftRightFrames = new String[2];
        leftRightFrames[0] = "images/test_panels/gesture_sensor_3_test.png";
        leftRightFrames[1] = "images/test_panels/gesture_sensor_4_test.png";
        String[] downUpFrames = new String[2];
        downUpFrames[0] = "images/test_panels/gesture_sensor_7_test.png";
        downUpFrames[1] = "images/test_panels/gesture_sensor_8_test.png";
        String[] rightLeftFrames = new String[2];
        rightLeftFrames[0] = "images/test_panels/gesture_sensor_1_test.png";
        rightLeftFrames[1] = "images/test_panels/gesture_sensor_2_test.png";

        // Test gesture steps in the different orientations.
        if (ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_NORMAL) {
            upDownStep = new GestureStep(0, gestureThreshold, upDownFrames, getContext().getString(R.string.gesture_sensor_test_up_down));
            leftRightStep = new GestureStep(90, gestureThreshold, leftRightFrames, getContext().getString(R.string.gesture_sensor_test_left_right));
            downUpStep = new GestureStep(180, gestureThreshold, downUpFrames, getContext().getString(R.string.gesture_sensor_test_down_up));
            rightLeftStep = new GestureStep(270, gestureThreshold, rightLeftFrames, getContext().getString(R.string.gesture_sensor_test_right_left));
        } else {
            upDownStep = new GestureStep(0, gestureThreshold, downUpFrames, getContext().getString(R.string.gesture_sensor_test_down_up));
            leftRightStep = new GestureStep(90, gestureThreshold, rightLeftFrames, getContext().getString(R.string.gesture_sensor_test_right_left));
            downUpStep = new GestureStep(180, gestureThreshold, upDownFrames, getContext().getString(R.string.gesture_sensor_test_up_down));
            rightLeftStep = new GestureStep(270, gestureThreshold, leftRightFrames, getContext().getString(R.string.gesture_sensor_test_left_right));
        }
    }

    /**
     * Stops the gesture hand listener
     */
    public void teardown() {
        if (gestureHand != null) {
            gestureHand.stop();
        }
    }

    /**
     * If the gesture hand listener could not be created, the test fails.
     * Otherwise we need to perform the test to check for the up and down gesture
     */
    public TestState getFirstRunState() {
        if (gestureHand == null) {
            setResults(getContext().getString(R.string.gesture_sensor_test_fail));
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            // Returns null because no gesture state is run.
            return null;
        }

        return new TestState(this, "TEST_UP_DOWN_GESTURE", "testUpDownGesture");
    }

    /**
     * Waits for the user to perform the first up and down gesture.
     */
    public TestState testUpDownGesture() {
        if (!doUpDownGesture || checkGesture(upDownStep)) {
            // Reset between steps. Without it, a boundary angle such as 45 would satisfy both the
            // 0 and the 90 step from one reading.
            currentAngle.set(-1);
            return new TestState(this, "TEST_LEFT_RIGHT_GESTURE", "testLeftRightGesture");
        }
        return new TimerTestState(this, "TEST_UP_DOWN_GESTURE", "testUpDownGesture", 100);
    }

    /**
     * Waits for the user to perform the left_right gesture
     */
    public TestState testLeftRightGesture() {
        if (!doLeftRightGesture || checkGesture(leftRightStep)) {
            currentAngle.set(-1);
            return new TestState(this, "TEST_DOWN_UP_GESTURE", "testDownUpGesture");
        }
        return new TimerTestState(this, "TEST_LEFT_RIGHT_GESTURE", "testLeftRightGesture", 100);
    }

    /**
     * Waits for the user to perform the down and up gesture
     */
    public TestState testDownUpGesture() {
        if (!doDownUpGesture || checkGesture(downUpStep)) {
            currentAngle.set(-1);
            return new TestState(this, "TEST_RIGHT_LEFT_GESTURE", "testRightLeftGesture");
        }
        return new TimerTestState(this, "TEST_DOWN_UP_GESTURE", "testDownUpGesture", 100);
    }

    /**
     * Waits for the user to perform the final right left gesture
     */
    public TestState testRightLeftGesture() {
        if (!doRightLeftGesture || checkGesture(rightLeftStep)) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
            // Restores the initial panel in place of the last step's gesture frames.
            setDetailImages(detailImages);
            return new TestState(this, "UPDATE_ANGLE", "updateAngle");
        }
        return new TimerTestState(this, "TEST_RIGHT_LEFT_GESTURE", "testRightLeftGesture", 100);
    }

    /**
     * The test keeps showing the latest angle reported by the gesture sensor
     */
    public TestState updateAngle() {
        setResults(String.format(getContext().getString(R.string.gesture_sensor_test_pass), currentAngle.get()));

        // Keeps refreshing the angle after PASS. The delay is 100.
        return new TimerTestState(this, "UPDATE_ANGLE", "updateAngle", 100);
    }

    /**
     * Shows the instructions for the given step and checks whether the current angle is within its range
     * @param step the gesture step to check
     * @return true if the current angle matches the step
     */
    private boolean checkGesture(GestureStep step) {
        int angle = currentAngle.get();
        // Sets the step's images and text on every poll, even when the angle already matches.
        setDetailImages(step.getImages());
        String formatString = getContext().getString(R.string.gesture_sensor_test_instructions);
        // -1 shows the waiting text instead of a number.
        String angleText = (angle == -1) ? getContext().getString(R.string.gesture_sensor_test_waiting) : Integer.toString(angle);
        setResults(String.format(formatString, step.getLabel(), angleText));
        return step.isAngleInRange(angle);
    }

    /**
     * This method specifies the test type so that it can be identified in different parts of the framework. The
     * test type is also used to identify the result of the test. Use the constants defined in TestType.
     *
     * @return The TestType for the test.
     */
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.GESTURE_SENSOR;
    }

    /**
     * Specifies the test support level tells us if the test is supported on the device and if the user is allowed to
     * run it.
     *
     * @return The TestSupport level for the test.
     */
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    /**
     * This callback is invoked to receive gesture related information from the gesture sensor
     *
     * @param info  Sensor data that is associated with this change
     */
    public void onChanged(SgestureHand.Info info) {
        currentAngle.set(info.getAngle());
    }

    /**
     * Handles the arguments of the gesture sensor test. Calls the base class method if it is not something
     * handled by this method.
     * @param arg an argument for the gesture sensor test
     * @return a boolean value indicating if the argument was handled or not
     */
    public boolean setArgument(Argument arg) {
        if (arg.equals("gestureThreshold")) {
            gestureThreshold = Argument.getIntegerValue(arg.getValue());
            return true;
        }
        // The names end in "Threshold" but each sets whether that gesture is required. False skips
        // the step.
        if (arg.equals("doUpDownGestureThreshold")) {
            doUpDownGesture = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals("doLeftRightGestureThreshold")) {
            doLeftRightGesture = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals("doDownUpGestureThreshold")) {
            doDownUpGesture = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        if (arg.equals("doRightLeftGestureThreshold")) {
            doRightLeftGesture = Argument.getBooleanValue(arg.getValue());
            return true;
        }
        return super.setArgument(arg);
    }

    /**
     * We don't need a precondition before the gesture sensor test starts running
     * @return null
     */
    public TestState getPreconditionState() {
        return null;
    }

    /**
     * The gesture sensor test requires the orientation to be locked
     */
    public boolean isOrientationLocked() {
        return true;
    }

    /**
     * The gesture sensor test shows the images without autorotate
     */
    @Override
    public boolean isImageAutoRotate() {
        return false;
    }

}

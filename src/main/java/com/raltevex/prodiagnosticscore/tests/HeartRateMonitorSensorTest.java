/*
 * Checks a heart-rate sensor by one of three paths that setup picks once: the SsensorExtension SDK
 * reading two Ssensor channels, the platform SensorManager heart-rate sensor, or, when neither
 * initialises, a manual check that passes at once and shows instructions. On the SDK path, two
 * listener callbacks write irValue and redValue, track the IR peak range and count stable
 * readings, while waitForPass polls every 250 ms until both the stable count and the range clear
 * the hrmThreshold argument. On the SensorManager path, the listener stores each reading in an
 * AtomicDouble, and timer states read it to wait for a finger, take a first integer reading, pass
 * when a later reading differs, then keep showing values. setup must run before getFirstRunState,
 * because the two flags it sets choose the path.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.DisplayMessageTestActivity;
import com.google.common.util.concurrent.AtomicDouble;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.sensorextension.Ssensor;
import com.samsung.android.sdk.sensorextension.SsensorEvent;
import com.samsung.android.sdk.sensorextension.SsensorEventListener;
import com.samsung.android.sdk.sensorextension.SsensorExtension;
import com.samsung.android.sdk.sensorextension.SsensorManager;

import java.util.ArrayList;
import java.util.List;

public class HeartRateMonitorSensorTest extends DisplayMessageTest
{

  private Sensor heartRateSensor;
  private SensorEventListener sensorListener;
  /**
   * Integer heart rate taken in waitFirstValue; waitSecondValue passes only on a different integer
   * reading.
   */
  private int firstReading;
  /**
   * Last valid value shown by readHRMSensorAndDisplayIt, kept on screen while the sensor reports a
   * negative status.
   */
  private int lastDisplayedValue;
  /**
   * Last negative status value logged; starting at NaN makes the first negative reading always
   * log.
   */
  private float lastInvalidValue;
  /**
   * Written by the SensorManager listener and read by the timer states; NaN means no event has
   * arrived yet.
   */
  private AtomicDouble heartRateValue;
  
  //Which method is used for reading the sensor data; the Samsung SDK is tried first
  private boolean samsungSdkUsed = false;
  /**
   * Only one of the two flags can be set; both false selects the manual path in getFirstRunState.
   */
  private boolean sensorManagerUsed = false;
  
  //Throttling of the result updates
  private int refreshIntervalMs;
  /**
   * System.nanoTime of the last SDK status refresh, starting at 0.
   */
  private long lastUpdateTime;
  
  
  //Samsung SDK listeners for the IR and red sensors
  private PeakTrackingSensorListener irListener = null;
  private SecondarySensorListener redListener = null;

  /**
   * Both start at -1 in initSamsungSdk, so incrementStableCount can tell when each channel has
   * reported at least once.
   */
  private float irValue;
  private float redValue;

  /**
   * Start as Float.MAX_VALUE and Float.MIN_VALUE (the smallest positive float), so the first
   * tracked positive IR reading replaces both.
   */
  private float minIrValue;
  private float maxIrValue;

  /**
   * Set only through the hrmThreshold argument, so it stays 0 when that argument is not given.
   */
  private float threshold;
  /**
   * Counts readings where both channels are at or above threshold; it stops at 11, the first value
   * isStable accepts.
   */
  private int stableCount;
  /**
   * Number of initial IR samples left out of the min and max tracking.
   */
  private int skippedSamples;

  private SsensorExtension sensorExtension;
  private SsensorManager ssensorManager;
  private Ssensor irSensor = null;
  private Ssensor redSensor = null;
  @Override
  public void init()
  {
    super.init();
    DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
    setName(R.string.heart_rate_monitor_sensor_test_label);
    setDescription(R.string.heart_rate_monitor_sensor_test_description);
    setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_heart_rate_monitor.png"));
    setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_heart_rate_monitor.png"));
    setDetailsImage("images/test_panels/heart_rate_monitor_test.png");
    heartRateSensor = null;

    heartRateValue = new AtomicDouble(Double.NaN);
    lastUpdateTime = 0;

  }

  @Override
  public Class<? extends TestActivity> getActivityClass()
  {
    return DisplayMessageTestActivity.class;
  }

  @Override
  public void setup()
  {
    super.setup();
    
    logger.log(Logger.Level.INFO, "Trying to use Samsung SDK method.");
    try
    {
      // Throws SsdkUnsupportedException either from SDK initialisation or when the two required
      // features are not enabled; both lead to the SensorManager attempt below.
      initSamsungSdk();
      
      setDescription(R.string.heart_rate_monitor_sensor_samsung_description);
      setResults(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_instruction));
      
      maxIrValue = Float.MIN_VALUE;
      minIrValue = Float.MAX_VALUE;
      stableCount = 0;
      // Only peak tracking skips these 10 samples; the stable count and the display still use
      // them.
      skippedSamples = 10;
      
      logger.log(Logger.Level.INFO, "Samsung SDK method worked; Using it.");
      samsungSdkUsed =true;
      
    }
    catch (SsdkUnsupportedException ex)
    {
      logger.log(Logger.Level.DEBUG, ex);
      // Try to use the sensorManager method if Samsung SDK not working.
      logger.log(Logger.Level.INFO, "Couldn't use Samsung SDK; Trying sensorManager method.");
      // A NullPointerException from initSensorManager means no manager or no heart-rate sensor,
      // and both flags stay false for the manual path.
      try
      {
        initSensorManager();
        logger.log(Logger.Level.INFO, "sensorManager method worked; using it.");
        sensorManagerUsed = true;
      }
      catch (NullPointerException ex1)
      {
        // Fall back to the manual method if the sensorManager method does not work either.
        logger.log(Logger.Level.DEBUG, ex1);
        refreshIntervalMs = 500;
        logger.log(Logger.Level.INFO, "Couldn't use sensorManager method; falling back to manual method.");
      }
    }


  }

  @Override
  public void teardown()
  {
    SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager != null)
    {
      // Called even when the SensorManager path was not chosen.
      sensorManager.unregisterListener(sensorListener);
    }
    // SDK listeners are unregistered only when both Ssensor objects were obtained.
    if (irSensor != null && redSensor != null) {
      ssensorManager.unregisterListener(irListener, irSensor);
      ssensorManager.unregisterListener(redListener, redSensor);
    }
  }



  /**
   * Resets the reading state to NaN and -1 before registering, so waitForFingerToBeOnSensor starts
   * in its waiting branch.
   */
  private void initSensorManager() throws NullPointerException
  {
    firstReading = -1;
    lastInvalidValue = Float.NaN;
    setHeartRateValue(Float.NaN);

    SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    if (sensorManager == null)
    {
      throw new NullPointerException("Sensor manager is null");
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      heartRateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
    }
    else
    {
      // Below LOLLIPOP, the sensor is looked up by a numeric type id instead of the named
      // constant.
      heartRateSensor = sensorManager.getDefaultSensor(65562);
    }

    // The exception is caught in setup and selects the manual fallback.
    if (heartRateSensor == null)
    {
      throw new NullPointerException("Heart Rate Monitor sensor is null");
    }

    sensorListener = new SensorEventListener()
    {
      @Override
      public void onSensorChanged(SensorEvent event)
      {
        // Only the first value of each event is kept; negative values are status codes that the
        // state methods handle.
        setHeartRateValue(event.values[0]);
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy)
      {
      }
    };
    sensorManager.registerListener(sensorListener, heartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);
    setResults(getContext().getString(R.string.heart_rate_monitor_sensor_test_instruction) + getContext().getString(R.string.heart_rate_monitor_sensor_test_ready));

  }
  
  /**
   * Listener for the first SDK channel; it updates irValue, its min and max, the display and the
   * stable count.
   */
  class PeakTrackingSensorListener implements SsensorEventListener {

    private PeakTrackingSensorListener() {}

    @Override
    public void OnSensorChanged(SsensorEvent event) {
        irValue = event.values[0];
        // the first samples are skipped before tracking the peaks
        if (skippedSamples > 0) {
            skippedSamples--;
        } else {
            // With readings 5000, 5300 and 4900 after the skipped samples, maxIrValue becomes 5300
            // and minIrValue becomes 4900, a range of 400.
            if (irValue > maxIrValue) {
                maxIrValue = irValue;
            }

            if (irValue < minIrValue) {
                minIrValue = irValue;
            }
        }

        // update the status in the GUI
        updateResults();
      // If both values are above the threshold, increment the count of stable readings
        incrementStableCount();

    }

    @Override
    public void OnAccuracyChanged(Ssensor sensor, int accuracy) {
    }
        
}

    /**
     * Listener for the second SDK channel; it only updates redValue, the display and the stable
     * count.
     */
    class SecondarySensorListener implements SsensorEventListener {

    private SecondarySensorListener() {}

    @Override
    public void OnSensorChanged(SsensorEvent event) {
        redValue = event.values[0];
        // update the status in the GUI
        updateResults();
      // If both values are above the threshold, increment the count of stable readings
        incrementStableCount();
    }

@Override
    public void OnAccuracyChanged(Ssensor sensor, int accuracy) {
    }
}

  /**
   * Builds both listeners before the SDK calls, so they exist even when registration is never
   * reached.
   */
  private void initSamsungSdk() throws SsdkUnsupportedException
    {
    irValue = -1;
    redValue = -1;
    irListener = new PeakTrackingSensorListener();
    redListener = new SecondarySensorListener();
    sensorExtension = new SsensorExtension();
    sensorExtension.initialize(getContext());

    ssensorManager = new SsensorManager(getContext(), sensorExtension);

    // Both feature ids must be enabled; otherwise the method throws, and the Ssensor fields stay
    // null.
    if(sensorExtension.isFeatureEnabled(2) && sensorExtension.isFeatureEnabled(3)) {
        irSensor = ssensorManager.getDefaultSensor(2);
        redSensor = ssensorManager.getDefaultSensor(3);

        ssensorManager.registerListener(irListener, irSensor, 3);
        ssensorManager.registerListener(redListener, redSensor, 3);
    }  else
    {
      logger.log(Logger.Level.ERROR, "IR and RED sensors are not enabled...");
      throw new SsdkUnsupportedException("Sdk can't access required features (IR and RED)", 1);
    }
    
    }  
   
  /**
   * Throttles SDK status updates, since both listeners call this on every event.
   */
  private void updateResults()
  {
    long now = System.nanoTime();
    // The interval is converted from milliseconds to nanoseconds: 500 gives 500,000,000 ns. On the
    // SDK path refreshIntervalMs stays 0 until waitForPass sets it, so every event refreshes the
    // text until then.
    if (now - lastUpdateTime > refreshIntervalMs * 1000000)
    {
      setResults(buildSamsungResultMessage());
      lastUpdateTime = now;
    }
  }  
    
  @Override
  public TestState getFirstRunState()
  {
    if(samsungSdkUsed)
    {
      // The failure is recorded, but the state still moves on to waitForPass.
      if (irSensor == null || redSensor == null)
      {
          setResults(getContext().getString(R.string.heart_rate_monitor_sensor_test_open_fail));
          setSystemResult(TestResult.TestExecutionResult.FAIL);
      }
      return new TestState(this, "WAIT_FOR_PASS", "waitForPass");
    }
    // using hrm sensor if sensorManager method works.
    else if (sensorManagerUsed)
    {
      if (heartRateSensor == null)
      {
        // if at this point we still don't have a valid sensor then fail the test
        setResults(getContext().getString(R.string.heart_rate_monitor_sensor_test_open_fail));
        logger.log(Logger.Level.INFO, "Couldn't get initialized hrm sensor; assuming failure");
        setSystemResult(TestResult.TestExecutionResult.FAIL);
        return null;
      }
      else
      {
        // Fails here only if the sensor became null after setup; normally this branch starts the
        // finger wait.
        return new TestState(this, "WAIT_FOR_FINGER_TO_BE_ON_SENSOR", "waitForFingerToBeOnSensor");
      }
    }
    else 
    {
      //Neither method works, so the user must check manually
      setResults(getContext().getString(R.string.heart_rate_monitor_sensor_test_instruction_manual));
      // Returning null with PASS ends the run with only the manual instructions shown.
      setSystemResult(TestResult.TestExecutionResult.PASS);
    }
    return null;
  }

  // Sensor values: -1 still measuring, -3 finger removed, -5 or other negatives no valid heart rate
  public TestState waitForFingerToBeOnSensor()
  {
    // Float.compare treats NaN as equal to NaN, unlike ==, so this detects that no event has
    // arrived yet.
    if (Float.compare(getHeartRateValue(), Float.NaN) == 0)
    {
      setResults(readyInstructionMessage());
      return new TimerTestState(this, "WAIT_FOR_FINGER_TO_BE_ON_SENSOR", "waitForFingerToBeOnSensor", 100);
    }
    else if (Float.compare(getHeartRateValue(), -1.0f) == 0)
    {
      setResults(measuringMessage());
      // A measuring status moves straight to waitFirstValue with a 500 ms delay.
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_FIRST_VALUE", "waitFirstValue", 500);
    }
    else if (Float.compare(getHeartRateValue(), -3.0f) == 0)
    {
      setResults(fingerRemovedMessage());
      return new TimerTestState(this, "WAIT_FOR_FINGER_TO_BE_ON_SENSOR", "waitForFingerToBeOnSensor", 100);
    }
    else if (Float.compare(getHeartRateValue(), -5.0f) == 0 || getHeartRateValue() < 0)
    {
      // Logs a status only when it changes, so a -5 repeated every 100 ms is logged once.
      if (Float.compare(lastInvalidValue, getHeartRateValue()) != 0)
      {
        lastInvalidValue = getHeartRateValue();
        logger.log(Logger.Level.INFO, "Could not read valid heart rate, HMR Value: " + getHeartRateValue());
      }
      setResults(noHeartRateMessage());
      return new TimerTestState(this, "WAIT_FOR_FINGER_TO_BE_ON_SENSOR", "waitForFingerToBeOnSensor", 100);
    }
    else
    {
      setResults(buildMessageWithPrefix((int) getHeartRateValue(), true, getContext().getString(R.string.heart_rate_monitor_sensor_test_first_reading_received)));
      // A valid value goes to waitFirstValue, which stores it as firstReading on its next poll.
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_FIRST_VALUE", "waitFirstValue", 100);
    }
  }

  /**
   * Waits for the first valid reading; a finger-removed status sends the chain back to the finger
   * wait.
   */
  public TestState waitFirstValue()
  {
    if (Float.compare(getHeartRateValue(), -1.0f) == 0)
    {
      setResults(measuringMessage());
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_FIRST_VALUE", "waitFirstValue", 100);
    }
    else if (Float.compare(getHeartRateValue(), -3.0f) == 0)
    {
      setResults(fingerRemovedMessage());
      return new TimerTestState(this, "WAIT_FOR_FINGER_TO_BE_ON_SENSOR", "waitForFingerToBeOnSensor", 100);
    }
    else if (Float.compare(getHeartRateValue(), -5.0f) == 0 || getHeartRateValue() < 0)
    {
      if (Float.compare(lastInvalidValue, getHeartRateValue()) != 0)
      {
        lastInvalidValue = getHeartRateValue();
        logger.log(Logger.Level.INFO, "Could not read valid heart rate, HMR Value: " + getHeartRateValue());
      }
      setResults(noHeartRateMessage());
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_FIRST_VALUE", "waitFirstValue", 100);
    }
    else
    {
      // The cast truncates, so 72.9 is stored as 72.
      firstReading = (int) getHeartRateValue();
      setResults(buildMessageWithPrefix((int) getHeartRateValue(), true, getContext().getString(R.string.heart_rate_monitor_sensor_test_first_reading_received)));
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_SECOND_VALUE", "waitSecondValue", 100);
    }
  }

  /**
   * Waits for a valid reading whose integer part differs from firstReading; statuses keep this
   * state and show firstReading as the last value.
   */
  public TestState waitSecondValue()
  {
    if (Float.compare(getHeartRateValue(), -1.0f) == 0)
    {
      setResults(buildMessageWithPrefix(firstReading, false, measuringMessage()));
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_SECOND_VALUE", "waitSecondValue", 100);
    }
    else if (Float.compare(getHeartRateValue(), -3.0f) == 0)
    {
      setResults(buildMessageWithPrefix(firstReading, false, fingerRemovedMessage()));
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_SECOND_VALUE", "waitSecondValue", 100);
    }
    else if (Float.compare(getHeartRateValue(), -5.0f) == 0 || getHeartRateValue() < 0)
    {
      if (Float.compare(lastInvalidValue, getHeartRateValue()) != 0)
      {
        lastInvalidValue = getHeartRateValue();
        logger.log(Logger.Level.INFO, "Could not read valid heart rate, HMR Value: " + getHeartRateValue());
      }
      setResults(buildMessageWithPrefix(firstReading, false, noHeartRateMessage()));
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_SECOND_VALUE", "waitSecondValue", 100);
    }
    else if ((int) getHeartRateValue() != firstReading)
    {
      // With firstReading 72, a reading of 72.6 truncates to 72 and keeps waiting, while 75 passes
      // and starts the continuous display.
      setSystemResult(TestResult.TestExecutionResult.PASS);
      setResults(buildValueMessage((int) getHeartRateValue(), true));
      return new TimerTestState(this, "READ_HEART_RATE_MONITOR_SENSOR_AND_DISPLAY_IT", "readHRMSensorAndDisplayIt", 100);
    }
    else
    {
      setResults(buildMessageWithPrefix((int) getHeartRateValue(), true, getContext().getString(R.string.heart_rate_monitor_sensor_test_first_reading_received)));
      return new TimerTestState(this, "WAIT_HEART_RATE_MONITOR_SENSOR_SECOND_VALUE", "waitSecondValue", 100);
    }
  }

  /**
   * Shows live values after the pass, holding lastDisplayedValue while the sensor reports a
   * negative status.
   */
  public TestState readHRMSensorAndDisplayIt()
  {
    if (Float.compare(getHeartRateValue(), -1.0f) == 0)
    {
      setResults(buildMessageWithPrefix(lastDisplayedValue, false, getContext().getString(R.string.heart_rate_monitor_sensor_test_measuring)));
    }
    else if (Float.compare(getHeartRateValue(), -3.0f) == 0)
    {
      setResults(buildMessageWithPrefix(lastDisplayedValue, false, getContext().getString(R.string.heart_rate_monitor_sensor_test_finger_removed)));
    }
    else if (Float.compare(getHeartRateValue(), -5.0f) == 0 || getHeartRateValue() < 0)
    {
      if (Float.compare(lastInvalidValue, getHeartRateValue()) != 0)
      {
        lastInvalidValue = getHeartRateValue();
        logger.log(Logger.Level.INFO, "Could not read valid heart rate, HMR Value: " + getHeartRateValue());
      }
      setResults(buildMessageWithPrefix(lastDisplayedValue, false, getContext().getString(R.string.heart_rate_monitor_sensor_test_no_heart_rate_read)));
    }
    else
    {
      lastDisplayedValue = (int) getHeartRateValue();
      setResults(buildValueMessage(lastDisplayedValue, true));
    }
    
      // Never returns null, so polling continues every 100 ms until the test is torn down.
      return new TimerTestState(this, "READ_HEART_RATE_MONITOR_SENSOR", "readHRMSensorAndDisplayIt", 100);
    
  }
    
      /**
       * Polls the SDK counters every 250 ms; the listeners update them between polls.
       */
      public TestState waitForPass()
  {
    if (isTestPassed())
    {
      setSystemResult(TestResult.TestExecutionResult.PASS);
      // Slows later listener refreshes to once every 2 s; 2000 * 1000000 still fits in an int.
      refreshIntervalMs = 2000;
      return null;
    }
    else
    {
      return new TimerTestState(this, "WAIT_FOR_PASS", "waitForPass", 250);
    }
  }
      
  /**
   * Called by both listeners, so an event on either channel can add a count when both current
   * values clear the threshold.
   */
  private void incrementStableCount()
  {
    // left irValue != -1 just to make sure irValue and redValue have been updated even once. 
    if (irValue != -1 && redValue != -1 && (irValue >= threshold && redValue >= threshold))
    {
      // The isStable check caps stableCount at 11.
      if (!isStable()) 
          stableCount++;
    }
  }

  private boolean isTestPassed()
  {
    return isStable() && isRangeAboveThreshold();
  }

  /**
   * True after 11 qualifying readings.
   */
  private boolean isStable()
  {
    return stableCount > 10;
  }

  /**
   * Example: max 5300 and min 4900 give a range of 400, which passes a threshold of 250.
   */
  private boolean isRangeAboveThreshold()
  {
    return (maxIrValue - minIrValue) > threshold;
  }     
        
  @Override
  public boolean setArgument(Argument argument)
  {
    // Consumes hrmThreshold here; all other arguments go to the superclass.
    if (argument.getName().equals("hrmThreshold"))
    {
      threshold = Argument.getFloatValue(argument.getValue());
      return true;
    }

    return super.setArgument(argument);
  }      
  
  /**
   * The measuring flag picks the current-value or last-valid-value template, and a pass marker is
   * added once the result is PASS.
   */
  private String buildValueMessage(int value, boolean measuring)
  {
    StringBuilder sb=new StringBuilder();
    sb.append(String.format((measuring)? getContext().getString(R.string.heart_rate_monitor_sensor_test_show_value) : 
      getContext().getString(R.string.heart_rate_monitor_sensor_test_show_last_valid_value), value));
    if(getSystemResult() == TestResult.TestExecutionResult.PASS)
    {
      sb.append(" - ");
      sb.append(getContext().getString(R.string.pass_html));
    }
    return  sb.toString();
} 
  
  /**
   * The header line chooses among three messages: success once the test has passed, the first
   * instruction once readings are stable, otherwise the second instruction; then it shows both
   * values, max IR and the range against the threshold.
   */
  private String buildSamsungResultMessage() {
    StringBuilder ret = new StringBuilder();

    if (isTestPassed()) {
        ret.append(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_success));
    } else if (isStable()) {
        ret.append(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_instruction));
    } else {
        ret.append(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_instruction2));
    }

    ret.append("<br>");

    ret.append(String.format(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_display_results), (int) redValue, (int) irValue));

    ret.append("<br>");
    ret.append(String.format(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_display_results_max), (int) maxIrValue, (int) threshold));
    if (isStable()) {
        ret.append(" - ");
        ret.append(getContext().getString(R.string.pass_html));
    }
    ret.append("<br>");
    ret.append(String.format(getContext().getString(R.string.heart_rate_monitor_sensor_samsung_test_display_results_range), (int) (maxIrValue - minIrValue), (int) threshold));
    if (isRangeAboveThreshold()) {
        ret.append(" - ");
        ret.append(getContext().getString(R.string.pass_html));
    }
    return ret.toString();
}
  
  /**
   * Puts the prefix, two line breaks, then the formatted value.
   */
  private String buildMessageWithPrefix(int value, boolean measuring, String prefix)
  {
    return prefix + "<br>" + "<br>" + buildValueMessage(value, measuring);
  }  
  
  private String readyInstructionMessage()
  {
    return getContext().getString(R.string.heart_rate_monitor_sensor_test_instruction) + "<br>" + "<br>" + 
    getContext().getString(R.string.heart_rate_monitor_sensor_test_ready);
  }  
  
  private String measuringMessage()
  {
    return getContext().getString(R.string.heart_rate_monitor_sensor_test_instruction) + "<br>" + "<br>" + 
    getContext().getString(R.string.heart_rate_monitor_sensor_test_measuring);
  }  

  private String noHeartRateMessage()
  {
    return getContext().getString(R.string.heart_rate_monitor_sensor_test_no_heart_rate_read) + "<br>" + "<br>" +
    getContext().getString(R.string.heart_rate_monitor_sensor_test_instruction) + "<br>" + "<br>" +
    getContext().getString(R.string.heart_rate_monitor_sensor_test_measuring);
  }  

  private String fingerRemovedMessage()
  {
    return getContext().getString(R.string.heart_rate_monitor_sensor_test_finger_removed) + "<br>" + "<br>" +
    getContext().getString(R.string.heart_rate_monitor_sensor_test_instruction) + "<br>" + "<br>" +
    getContext().getString(R.string.heart_rate_monitor_sensor_test_ready);
  }    
  
  @Override
  public List<String> getPermissions()
  {
    List<String> ret = new ArrayList<String>();
    // BODY_SENSORS is requested only on versions above KITKAT; older versions get an empty list.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
    {
      ret.add(Manifest.permission.BODY_SENSORS);
    }
    return ret;
  }  


    
  /**
   * A float widens to double and narrows back in getHeartRateValue without loss, NaN included.
   */
  private void setHeartRateValue(float value)
  {
    heartRateValue.set(value);
  }

  private float getHeartRateValue()
  {
    return (float) heartRateValue.get();
  }  
  
  @Override
  public TestTypes.TestType getTestType()
  {
    return TestTypes.TestType.HEART_RATE_MONITOR;
  }

  @Override
  public boolean isSubjective()
  {
    return false;
  }

  @Override
  public boolean isSuspendable()
  {
    return true;
  }

  @Override
  public TestState getPreconditionState()
  {
    return null;
  }



    }

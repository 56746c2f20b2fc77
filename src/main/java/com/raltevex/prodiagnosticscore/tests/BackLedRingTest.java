/*
 * Passes once the screen is off. setup fetches PowerManager, and waitScreenOff polls every 100 ms
 * until the screen is no longer on, then sets PASS and stops. No path here sets FAIL, so the test
 * waits until the screen goes off or the framework ends it.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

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
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

public class BackLedRingTest extends Test {

  /**
   * Fetched in setup; waitScreenOff fetches it again if it is still null.
   */
  private PowerManager powerManager;

  @Override
  public void init() {
    super.init();

    DeviceDescriptor deviceDescriptor =
        DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.back_led_ring_test_label);
    this.setDescription(R.string.back_led_ring_test_description);
    this.setIconImage(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_led_ring.png"));
    this.setThumbnail(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_led_ring.png"));
    this.setDetailsImage("images/test_panels/back_led_ring_test.png");
  }

  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.BACK_LED_RING;
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  public Class<? extends TestActivity> getActivityClass() {
    return BasicTestActivity.class;
  }

  @Override
  public void setup() {
    powerManager = (PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE);
  }

  @Override
  public TestState getFirstRunState() {
    return new TestState(this, "WAIT_SCREEN_OFF", "waitScreenOff");
  }

  @Override
  public TestState getPreconditionState() {
    return null;
  }

  @Override
  public void teardown() {

  }

  @SuppressLint("NewApi")
  public TestState waitScreenOff() {
    // On this tick the service is only fetched again, with no screen check, and the next tick
    // checks the screen.
    if (powerManager == null) {
      logger.log(Logger.Level.ERROR, "Failed to get power manager");
      powerManager = (PowerManager) this.getContext().getSystemService(Context.POWER_SERVICE);
    } else {
      boolean isScreenOn;

      // KITKAT_WATCH is API 20, where isInteractive replaces the deprecated isScreenOn.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        isScreenOn = powerManager.isInteractive();
      } else {
        @SuppressWarnings("deprecation")
        boolean screenOn = powerManager.isScreenOn();
        isScreenOn = screenOn;
      }

      if (!isScreenOn) {
        setSystemResult(TestResult.TestExecutionResult.PASS);
        // No next state, so polling stops after the pass.
        return null;
      }
    }

    // Polls again after 100 ms, whether the screen is still on or the manager was missing.
    return new TimerTestState(this, "WAIT_SCREEN_OFF", "waitScreenOff", 100);
  }

  @Override
  public boolean doesRunInBackground() {
    // Returns true because the screen is off while the test is waiting for its result.
    return true;
  }
}

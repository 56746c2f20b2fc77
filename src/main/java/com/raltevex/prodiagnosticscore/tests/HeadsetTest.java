/*
 * Checks a wired headset in three polled steps: wait for it to be plugged in, count its volume-up
 * and volume-down presses until both reach targetCount, then wait for it to be unplugged. setup
 * resets the counts and registers a HeadsetPlugBroadcastReceiver, and every step reads that
 * receiver's isHeadsetConnected answer; teardown unregisters the same instance, so setup must run
 * before the first state. Key presses reach the counts through onKeyPress, while the state methods
 * only read the counts, redraw the results and change the description and panel image as the steps
 * move on.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;

/**
 * Combined headset check: plug the headset in, press its volume up and volume down buttons, then
 * unplug it. Unplugging before both buttons were pressed fails the test.
 */
public class HeadsetTest extends ButtonTest
{
  /**
   * Created anew on each setup and null before the first one, so the state methods and key
   * handlers depend on setup having run.
   */
  private HeadsetPlugBroadcastReceiver plugReceiver;
  private int volumeUpCount;
  private int volumeDownCount;

  @Override
  public void init()
  {
    super.init();

    DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    setName(R.string.headset_test_label);
    setDescription(R.string.headset_plug_test_description);
    setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_media_button.png"));
    setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_media_button.png"));
    setDetailsImage("images/test_panels/headset_plug_test.png");
  }

  @Override
  public void setup()
  {
    super.setup();
    volumeUpCount = 0;
    volumeDownCount = 0;
    plugReceiver = new HeadsetPlugBroadcastReceiver();
    // Registered on the application context, so teardown must unregister it on that same context.
    ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(plugReceiver, plugReceiver.getIntentFilter());
  }

  @Override
  public void teardown()
  {
    ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(plugReceiver);
  }

  @Override
  public TestState getFirstRunState()
  {
    return new TestState(this, "WAIT_HEADSET_PLUG", "waitHeadsetPlug");
  }

  public TestState waitHeadsetPlug()
  {
    if (!plugReceiver.isHeadsetConnected())
    {
      // Not plugged in yet: the same state is scheduled again after 250 ms, polling four times a
      // second until the receiver reports a headset.
      return new TimerTestState(this, "WAIT_HEADSET_PLUG", "waitHeadsetPlug", 250);
    }
    setDescription(R.string.headset_test_description);
    setDetailsImage("images/test_panels/headset_combined_test.png");
    // Unlike the polls, this next state is a plain TestState with no delay.
    return new TestState(this, "UPDATE_KEY_PRESS", "updateKeyPress");
  }

  @Override
  public TestState updateKeyPress()
  {
    if (!plugReceiver.isHeadsetConnected())
    {
      // Unplugging before both counts reach targetCount fails the test; returning null leaves no
      // next state.
      setResults(getContext().getString(R.string.headset_test_failure_result));
      setSystemResult(TestResult.TestExecutionResult.FAIL);
      return null;
    }
    String up = isVolumeUpPassed() ? getContext().getString(R.string.pass_html) : getContext().getString(R.string.waiting_html);
    String down = isVolumeDownPassed() ? getContext().getString(R.string.pass_html) : getContext().getString(R.string.waiting_html);
    // Example with targetCount 2 after one up press and none down: the up line shows 1 of 2 with
    // the waiting text, and the down line shows 0 of 2 with the waiting text.
    setResults(String.format(getContext().getString(R.string.audio_control_test_volume_up), volumeUpCount, targetCount, up)
        + "<br>" + String.format(getContext().getString(R.string.audio_control_test_volume_down), volumeDownCount, targetCount, down));

    if (isVolumeUpPassed() && isVolumeDownPassed())
    {
      setDescription(R.string.headset_unplug_test_description);
      setDetailsImage("images/test_panels/headset_unplug_test.png");
      return new TimerTestState(this, "WAIT_HEADSET_UNPLUG", "waitHeadsetUnplug", 250);
    }
    return new TimerTestState(this, "UPDATE_KEY_PRESS", "updateKeyPress", 250);
  }

  public TestState waitHeadsetUnplug()
  {
    if (plugReceiver.isHeadsetConnected())
    {
      return new TimerTestState(this, "WAIT_HEADSET_UNPLUG", "waitHeadsetUnplug", 250);
    }
    // Reached only after both counts were met and the headset was then unplugged.
    setSystemResult(TestResult.TestExecutionResult.PASS);
    return null;
  }

  @Override
  public boolean onKeyPress(int keyCode)
  {
    // Presses count only while the headset is plugged in.
    if (!plugReceiver.isHeadsetConnected())
    {
      return false;
    }
    lastKeyCode = keyCode;
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
    {
      // Math.min caps each count at targetCount: with targetCount 2, a third up press leaves
      // volumeUpCount at 2. MEDIA_PREVIOUS counts as volume up and MEDIA_NEXT as volume down.
      volumeUpCount = Math.min(volumeUpCount + 1, targetCount);
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
    {
      volumeDownCount = Math.min(volumeDownCount + 1, targetCount);
      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode)
  {
    // True only for the four headset keys while the result is still INCOMPLETE; once PASS or FAIL
    // is set, even they return false.
    return isHeadsetKey(keyCode) && getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE;
  }

  @Override
  public boolean onKeyUp(int keyCode)
  {
    return isHeadsetKey(keyCode) && getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE;
  }

  private boolean isHeadsetKey(int keyCode)
  {
    return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT;
  }

  public boolean isVolumeUpPassed()
  {
    return volumeUpCount >= targetCount;
  }

  public boolean isVolumeDownPassed()
  {
    return volumeDownCount >= targetCount;
  }

  @Override
  protected int getKeyCode()
  {
    // -1 matches no key: onKeyPress handles both volume keys itself.
    return -1;
  }

  @Override
  public TestTypes.TestType getTestType()
  {
    return TestTypes.TestType.HEADSET;
  }

  @Override
  public Test.TestSupport getTestSupport()
  {
    return Test.TestSupport.ENABLED;
  }
}

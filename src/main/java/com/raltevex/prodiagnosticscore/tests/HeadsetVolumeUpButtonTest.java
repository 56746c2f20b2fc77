/*
 * Runs a headset volume-up button check as a chain of polled states: it waits until the plug
 * receiver reports a headset with a microphone, then refreshes the press count while key events
 * arrive through onKeyPress, onKeyDown and onKeyUp. setup registers the receiver that both state
 * methods query, and teardown unregisters it, so the two calls must stay paired. When the device
 * descriptor asks for it, a silent looping track plays from the first button-wait poll until
 * teardown releases it.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.broadcastreceivers.HeadsetPlugBroadcastReceiver;

public class HeadsetVolumeUpButtonTest extends VolumeButtonTest
{

  private DeviceDescriptor deviceDescriptor;
  private HeadsetPlugBroadcastReceiver plugReceiver;
  private MediaPlayer tonePlayer;

  @Override
  public void init()
  {
    super.init();

    deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    setName(R.string.headset_volume_up_button_test_label);
    setDescription(R.string.headset_volume_up_button_test_description);
    setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_media_button.png"));
    setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_media_button.png"));
    setDetailsImage("images/test_panels/headset_volume_up_test.png");
  }

  @Override
  public void setup()
  {
    super.setup();
    // Key handling stays off until waitButtonPress runs, so presses made before a headset is
    // confirmed are neither counted nor treated as wrong presses.
    setEnabled(false);
    plugReceiver = new HeadsetPlugBroadcastReceiver();
    // Registered on the application context so plug state is tracked for both state methods;
    // teardown unregisters it from the same context.
    ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(plugReceiver, plugReceiver.getIntentFilter());
  }

  @Override
  public TestState getFirstRunState()
  {
    // The check starts at the plug check, which hands over to waitButtonPress only once both
    // headset conditions hold.
    return new TestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug");
  }

  @Override
  public void teardown()
  {
    ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(plugReceiver);
    if (tonePlayer != null)
    {
      try
      {
        // MediaPlayer.stop throws IllegalStateException in some player states; catching and
        // logging it lets release and nulling still run.
        tonePlayer.stop();
      }
      catch (IllegalStateException e)
      {
        logger.log(Logger.Level.ERROR, e);
      }
      tonePlayer.release();
      tonePlayer = null;
    }
  }

  public TestState waitButtonPress()
  {
    setEnabled(true);
    
    // This runs again on every 100 ms poll, so unplugging the headset, or switching to one without
    // a microphone, ends the test as a failure mid-run; returning null stops the state chain.
    if (!plugReceiver.isHeadsetConnected() || !plugReceiver.isMicrophoneSupported())
    {
      setResults(getContext().getString(R.string.headset_test_failure_result));
      setSystemResult(TestResult.TestExecutionResult.FAIL);
      return null;
    }
    // Some devices need audio playing for the headset volume buttons; play a silent looping track
    if (deviceDescriptor.needSoundForHeadsetVolumeButtons() && tonePlayer == null)
    {
      // The null guard means the player is created only on the first poll, not again every 100 ms.
      tonePlayer = MediaPlayer.create(getContext(), 
          R.raw.stereo
      );
      tonePlayer.setVolume(0.0f, 0.0f);
      tonePlayer.setLooping(true);
      tonePlayer.start();
    }

    // Refreshes the shown press count from the counters that onKeyPress updates.
    updateKeyPress();

    // Re-enters this method every 100 ms until the framework ends the test.
    return new TimerTestState(this, "WAIT_MEDIA_BUTTON_PRESS", "waitButtonPress", 100);
  }

  public TestState isHeadsetPlug()
  {
    if (plugReceiver.isHeadsetConnected() && plugReceiver.isMicrophoneSupported())
    {
      return new TestState(this, "WAIT_MEDIA_BUTTON_PRESS", "waitButtonPress");
    }
    else if (!plugReceiver.isHeadsetConnected())
    {
      setResults(getContext().getString(R.string.headset_plug_test_description));
    }
    else if (!plugReceiver.isMicrophoneSupported())
    {
      setResults(getContext().getString(R.string.headset_over_headphones_required_description));
    }
    // Polls every 250 ms; the message names the missing part, checking the plug before the
    // microphone.
    return new TimerTestState(this, "VERIFY_IF_HEADSET_IS_PLUG", "isHeadsetPlug", 250);
  }

  @Override
  public TestTypes.TestType getTestType()
  {
    return TestTypes.TestType.HEADSET_VOLUME_BUTTON;
  }

  @Override
  public Test.TestSupport getTestSupport()
  {
    return Test.TestSupport.ENABLED;
  }

  @Override
  protected String getKeyPressCountString()
  {
    return getContext().getString(R.string.volume_up_button_test_key_count);
  }

  @Override
  public boolean onKeyPress(int keyCode)
  {
    if (enabled)
    {
      // Ignored codes are consumed, but they are neither counted nor stored in lastKeyCode.
      if (getIgnoredKeyCodes().contains(keyCode))
      {
        return true;
      }
      
      lastKeyCode = keyCode;
      
      // MEDIA_PREVIOUS is counted exactly like VOLUME_UP.
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
      {
        // Once pressCount reaches targetCount, further presses return false; with targetCount 3,
        // the fourth press is not consumed.
        if (pressCount < targetCount)
        {
          pressCount++;
          return true;
        }
      }
      else
      {
        // Any other key that is not ignored counts as a wrong press.
        failedCount++;
      }
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode)
  {
    // Consumes down events for the two counted codes while the result is still INCOMPLETE; the <=
    // test keeps returning true when pressCount equals targetCount.
    return ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) && pressCount <= targetCount && getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE);
  }

  @Override
  public boolean onKeyUp(int keyCode)
  {
    return ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) && pressCount <= targetCount && getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE);
  }

  @Override
  protected int getKeyCode()
  {
    return KeyEvent.KEYCODE_VOLUME_UP;
  }

}

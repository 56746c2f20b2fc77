/*
 * Counts headset volume-down presses. It keeps the headset volume-up test's init and replaces its
 * key handling: a press counts only while enabled and only up to targetCount, and any other key
 * that is not in the ignored set adds to failedCount.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;

/**
 * Headset variant of the volume-down check. A press counts if the key is either
 * KEYCODE_VOLUME_DOWN or KEYCODE_MEDIA_NEXT, since the headset button may arrive as either.
 */
public class HeadsetVolumeDownButtonTest extends HeadsetVolumeUpButtonTest
{
  @Override
  public void init()
  {
    super.init();

    setName(R.string.headset_volume_down_button_test_label);
    setDescription(R.string.headset_volume_down_button_test_description);
    setDetailsImage("images/test_panels/headset_volume_down_test.png");
  }

  @Override
  protected String getKeyPressCountString()
  {
    return getContext().getString(R.string.volume_down_button_test_key_count);
  }

  private boolean isVolumeDownKey(int keyCode)
  {
    return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT;
  }

  @Override
  public boolean onKeyPress(int keyCode)
  {
    if (enabled)
    {
      // Ignored keys report true but change neither lastKeyCode nor any count.
      if (getIgnoredKeyCodes().contains(keyCode))
      {
        return true;
      }

      lastKeyCode = keyCode;

      if (isVolumeDownKey(keyCode))
      {
        // At the cap the press is neither counted nor failed: with targetCount 3, a fourth
        // volume-down press returns false and leaves pressCount at 3.
        if (pressCount < targetCount)
        {
          pressCount++;
          return true;
        }
      }
      else
      {
        failedCount++;
      }
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode)
  {
    return isVolumeDownKey(keyCode) && pressCount <= targetCount && getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE;
  }

  @Override
  public boolean onKeyUp(int keyCode)
  {
    return isVolumeDownKey(keyCode) && pressCount <= targetCount && getSystemResult() == TestResult.TestExecutionResult.INCOMPLETE;
  }

  @Override
  protected int getKeyCode()
  {
    // Names only KEYCODE_VOLUME_DOWN, though onKeyPress also accepts KEYCODE_MEDIA_NEXT.
    return KeyEvent.KEYCODE_VOLUME_DOWN;
  }
}

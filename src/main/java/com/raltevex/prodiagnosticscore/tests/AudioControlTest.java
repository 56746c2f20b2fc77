/*
 * Extends the volume button test to require presses of both volume keys. onKeyPress counts up and
 * down presses separately, up to targetCount each, and counts any other key as a wrong press.
 * updateKeyPress, polled every 250 ms, turns those counters into an HTML status and the system
 * result, and sets the per-key passed flags as it builds the text. setup clears the counters and
 * flags, and teardown clears the flags again. getKeyCode returns -1 because no single key is the
 * target.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.utils.HtmlUtils;
import com.raltevex.prodiagnosticscore.utils.KeyCodeFormatter;

public class AudioControlTest extends VolumeButtonTest {

  /**
   * Accepted presses per key, capped at targetCount by onKeyPress and cleared in setup.
   */
  private int volumeUpCount;
  private int volumeDownCount;
  /**
   * Set only inside updateKeyPress when a count has reached targetCount, so they lag a key press
   * by up to one poll.
   */
  private boolean volumeUpPassed;
  private boolean volumeDownPassed;

  @Override
  public void init() {
    super.init();

    DeviceDescriptor deviceDescriptor =
        DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setName(R.string.audio_control_test_label);
    this.setIconImage(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_down.png"));
    this.setThumbnail(
        deviceDescriptor.getFileDrawable("images/test_icons/test_icon_volume_down.png"));

    setTestDescription();
  }

  @Override
  public void setup() {
    super.setup();

    volumeUpCount = 0;
    volumeDownCount = 0;
    setVolumeUpPassed(false);
    setVolumeDownPassed(false);
  }

  @Override
  public void teardown() {
    super.teardown();
    setVolumeUpPassed(false);
    setVolumeDownPassed(false);
  }

  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }

  @Override
  protected int getKeyCode() {
    // -1 means no single target key; updateKeyPress also treats a lastKeyCode of -1 as no key
    // pressed yet.
    return -1;
  }

  @Override
  public TestState updateKeyPress() {

    StringBuilder buff = new StringBuilder();

    // last key pressed
    if (lastKeyCode != -1) {
      buff.append(String.format(getContext().getString(R.string.button_test_key_press),
              HtmlUtils.addBold(KeyCodeFormatter.getLocalizedString(lastKeyCode))));
    }

    // The line break is added even when the line above is empty, so the status lines keep fixed
    // positions.
    buff.append("<br>");

    if (failedCount > 0) {
      buff.append(
          String.format(getContext().getString(R.string.button_test_failed_count), failedCount));
    }

    buff.append("<br>");

    // overall result
    if (getSystemResult() != TestResult.TestExecutionResult.FAIL) {

      // Wrong presses are checked before completion, so reaching maxWrongPresses wins even with
      // both counts full. The outer guard makes FAIL final, but a PASS can still turn into FAIL
      // later. Example with targetCount 3 and maxWrongPresses 2: three up, three down and one
      // wrong gives PASS; a second wrong press then gives FAIL.
      if (failedCount >= maxWrongPresses) {
        setSystemResult(TestResult.TestExecutionResult.FAIL);

      } else if (volumeUpCount >= targetCount &&
              volumeDownCount >= targetCount) {
        setSystemResult(TestResult.TestExecutionResult.PASS);
      }
    }

    String statusUp = getContext().getString(R.string.audio_control_test_volume_up);

    String statusValueUp;
    // A FAIL shows on both keys, even one whose count already reached the target.
    if (getSystemResult() == TestResult.TestExecutionResult.FAIL) {
      statusValueUp = getContext().getString(R.string.fail_html);

    } else if (volumeUpCount >= targetCount) {
      statusValueUp = getContext().getString(R.string.pass_html);
      setVolumeUpPassed(true);

    } else {
      statusValueUp = getContext().getString(R.string.waiting_html);
    }

    // The format string takes the count, the target and the status HTML, in that order.
    buff.append(String.format(statusUp, volumeUpCount, targetCount, statusValueUp));
    buff.append("<br>");

    String statusDown = getContext().getString(R.string.audio_control_test_volume_down);

    String statusValueDown;
    if (getSystemResult() == TestResult.TestExecutionResult.FAIL) {
      statusValueDown = getContext().getString(R.string.fail_html);

    } else if (volumeDownCount >= targetCount) {
      statusValueDown = getContext().getString(R.string.pass_html);
      setVolumeDownPassed(true);
    } else {
      statusValueDown = getContext().getString(R.string.waiting_html);
    }

    buff.append(String.format(statusDown, volumeDownCount, targetCount, statusValueDown));

    setResults(buff.toString());

    // With a headset required, each tick hands over to the headset-unplug wait instead of polling
    // key presses again.
    if (requiresHeadset) {
      return new TimerTestState(this, "WAIT_HEADSET_UNPLUG", "waitHeadsetUnplug", 250);
    }

    return new TimerTestState(this, "UPDATE_KEY_PRESS", "updateKeyPress", 250);
  }

  @Override
  public boolean onKeyPress(int keyCode) {

    boolean accepted = false;

    // Presses are ignored entirely, and not counted as wrong, while enabled is false.
    if (enabled) {
      lastKeyCode = keyCode;

      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        // Presses beyond the target are neither counted nor treated as wrong, and return false.
        if (volumeUpCount < targetCount) {
          volumeUpCount++;
          accepted = true;
        }
      } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        if (volumeDownCount < targetCount) {
          volumeDownCount++;
          accepted = true;
        }
      } else {
        // Any key other than the two volume keys counts as a wrong press and returns false.
        failedCount++;
      }
    }

    return accepted;
  }

  public boolean isVolumeUpPassed() {
    return volumeUpPassed;
  }

  public void setVolumeUpPassed(boolean volumeUpPassed) {
    this.volumeUpPassed = volumeUpPassed;
  }

  public boolean isVolumeDownPassed() {
    return volumeDownPassed;
  }

  public void setVolumeDownPassed(boolean volumeDownPassed) {
    this.volumeDownPassed = volumeDownPassed;
  }

  @Override
  public int getInstructionDialogMessage() {
    return R.string.audio_control_test_instruction_dialog;
  }

  @Override
  public void setTestDescription() {
    DeviceDescriptor deviceDescriptor =
        DeviceDescriptorManager.getInstance().getDeviceDescriptor();

    this.setDescription(R.string.audio_control_test_description);

    // RIGHT and RIGHT_REVERSE share one image; any other position leaves the details image unset
    // here.
    switch (deviceDescriptor.getVolumeButtonsPosition()) {
      case LEFT:
        this.setDetailsImage("images/test_panels/audio_control_test_left.png");
        break;
      case RIGHT:
      case RIGHT_REVERSE:
        this.setDetailsImage("images/test_panels/audio_control_test_right.png");
        break;
      case BACK:
        this.setDetailsImage("images/test_panels/audio_control_test_back.png");
        break;
      default:
        break;
    }
  }
}

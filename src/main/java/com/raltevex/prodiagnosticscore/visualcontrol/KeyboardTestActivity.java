/*
 * Drives two kinds of keyboard test, and every configuration change reports the hardware keyboard
 * state to the test. For KeyboardOpenTest and KeyboardCloseTest, creation and each regained window
 * focus check the secure setting show_ime_with_hard_keyboard; when it is "1", a dialog leads the
 * user to the input method picker. For any other KeyboardTest, the activity swaps in a
 * KeyboardImageView, marks keys from the test's key map as pressed or released on key events,
 * redraws the view and forwards each event to the registered KeyPressListeners. imePickerShown
 * stops the focus handler from reopening the dialog while the dialog or the picker is coming up.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.gui.views.KeyboardImageView;
import com.raltevex.prodiagnosticscore.tests.KeyboardCloseTest;
import com.raltevex.prodiagnosticscore.tests.KeyboardOpenTest;
import com.raltevex.prodiagnosticscore.tests.KeyboardTest;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

/**
 * Activity used for the keyboard operational tests which shows an image of a keyboard and highlights the currently pressed key.
 */
public class KeyboardTestActivity extends ButtonTestActivity
{
    private KeyboardTest keyboardTest;

    /**
     * True from the moment the settings dialog is shown until one second after OK is pressed;
     * onWindowFocusChanged does nothing while it is set.
     */
    private boolean imePickerShown;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        keyboardTest = (KeyboardTest) getTest();

        if (keyboardTest instanceof KeyboardOpenTest || keyboardTest instanceof KeyboardCloseTest)
        {
            refreshDetailsImage();
        }
        else
        {
            // The parent's panel image is hidden and the field is pointed at the KeyboardImageView
            // from the layout. The casts in onKeyDown and onKeyUp depend on this reassignment.
            panelImageView.setVisibility(View.GONE);
            panelImageView = (KeyboardImageView) findViewById(R.id.keyboardImageView);
            panelImageView.setVisibility(View.VISIBLE);

            // Rotation is needed only when the screen is upside-down portrait and the test image
            // does not rotate by itself.
            boolean needRotation = ScreenOrientationManager.getInstance().getScreenOrientation() == ScreenOrientation.PORTRAIT_UPSIDE_DOWN && !getTest().isImageAutoRotate();
            panelImageView.setImageDrawable(getTest().getDetailsImage());
            panelImageView.setContentDescription(getTest().getDetailsImagePath());
            rotateImage(panelImageView, needRotation);
            panelImageView.setEnabled(true);

            ((KeyboardImageView) panelImageView).setKeyboardKeys(keyboardTest.getKeyMap());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (!(keyboardTest instanceof KeyboardOpenTest || keyboardTest instanceof KeyboardCloseTest))
        {
            // Keys absent from the map are not marked, but they still reach the listeners below.
            if (keyboardTest.getKeyMap().containsKey(keyCode))
            {
                // mark the key as pressed
                keyboardTest.getKeyMap().get(keyCode).setStatus(2);
                ((KeyboardImageView) panelImageView).setKeyboardKeys(keyboardTest.getKeyMap());
            }

            // Using |= instead of || calls every listener even after one has handled the key. The
            // event is consumed if any listener returns true; otherwise the default handling runs.
            boolean handled = false;
            for (KeyPressListener keyPressListener : listeners)
            {
                handled |= keyPressListener.onKeyDown(keyCode);
            }

            if (handled)
            {
                return true;
            }
        }

        // Open and close tests, and keys no listener handled, fall through to the default key
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!(keyboardTest instanceof KeyboardOpenTest || keyboardTest instanceof KeyboardCloseTest))
        {
            if (keyboardTest.getKeyMap().containsKey(keyCode))
            {
                // mark the key as released
                keyboardTest.getKeyMap().get(keyCode).setStatus(1);
                ((KeyboardImageView) panelImageView).setKeyboardKeys(keyboardTest.getKeyMap());
            }

            // Same listener rule as onKeyDown: every listener sees the release, and any true
            // return consumes it.
            boolean handled = false;
            for (KeyPressListener keyPressListener : listeners)
            {
                handled |= keyPressListener.onKeyUp(keyCode);
            }

            if (handled)
            {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // An undefined hardKeyboardHidden value matches neither branch and leaves the test's state
        // unchanged.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            keyboardTest.setHardKeyboardHidden(false);
        }
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            keyboardTest.setHardKeyboardHidden(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The setting is rechecked each time the window regains focus, for example after the
        // picker closes, unless imePickerShown is still set from a dialog shown moments before.
        if ((keyboardTest instanceof KeyboardOpenTest || keyboardTest instanceof KeyboardCloseTest) && hasFocus && !imePickerShown)
        {
            refreshDetailsImage();
        }
    }

    private void refreshDetailsImage()
    {
        // check the hardware keyboard setting
        String systemSetting = Settings.Secure.getString(getContentResolver(), "show_ime_with_hard_keyboard");
        // A missing setting (null) or any value other than "1" needs no action.
        if (systemSetting != null)
        {
            if (systemSetting.equals("1"))
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.keyboard_test_settings_title));
                alertDialog.setMessage(getString(R.string.keyboard_test_settings_message));

                alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showInputMethodPicker();
                        // The flag is cleared one second after the picker is requested, so the
                        // focus changes caused by the dialog closing and the picker opening do not
                        // reopen the dialog. The Handler is created inside the click callback, so
                        // it posts to that thread.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                imePickerShown = false;
                            }
                        }, 1000);
                    }
                });

                // Not cancelable, so OK, which opens the picker, is the only way out of the
                // dialog.
                alertDialog.setCancelable(false);
                alertDialog.create().show();
                // Set right after showing, so the focus changes the dialog itself causes are
                // ignored.
                imePickerShown = true;
            }
        }
    }
}

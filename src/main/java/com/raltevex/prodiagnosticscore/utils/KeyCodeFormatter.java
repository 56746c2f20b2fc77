/*
 * Turns Android key codes into display labels, and key names back into codes. getLocalizedString
 * runs a fixed chain of checks and returns on the first match: codes with their own string
 * resource, codes whose label comes from the current device descriptor, and finally the platform
 * key name with its prefix removed. getKeyCodeFromString takes names with or without the KEYCODE_
 * prefix and lets KeyEvent resolve them. Both methods are static and keep no state, but label
 * lookups need the ProDiagnosticsCore application context.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.tests.KeyboardTest;

public class KeyCodeFormatter {

    /**
     * Checks run top to bottom, so order settles overlaps: if the device descriptor's custom
     * button code were KEYCODE_BACK, the back label from the first check would win over the custom
     * label.
     */
    @SuppressLint({"NewApi"})
    public static String getLocalizedString(int keyCode) {
        Resources resources = ProDiagnosticsCore.getInstance().getApplicationContext().getResources();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return resources.getString(R.string.keycode_back);
        }
        
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return resources.getString(R.string.keycode_camera);
        }

        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            return resources.getString(R.string.keycode_focus);
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return resources.getString(R.string.keycode_home);
        }

        // Some checks give two codes one label: media play/pause shares the headset hook label,
        // media next shares volume down, and media previous shares volume up.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return resources.getString(R.string.keycode_headsethook);
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return resources.getString(R.string.keycode_menu);
        }

        if (keyCode == KeyEvent.KEYCODE_POWER) {
            return resources.getString(R.string.keycode_power);
        }

        // Numbers without a KeyEvent constant are matched as literals; 1090 gives the same custom
        // label as the descriptor's custom button check further down.
        if (keyCode == 225) {
            return resources.getString(R.string.keycode_quickclip);
        }

        if (keyCode == 1082) {
            return resources.getString(R.string.keycode_bixby);
        }

        if (keyCode == 1090) {
            return resources.getString(R.string.keycode_custom);
        }

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return resources.getString(R.string.keycode_search);
        }

        if (keyCode == 23012) {
            return resources.getString(R.string.keycode_spen);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            return resources.getString(R.string.keycode_volume_down);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            return resources.getString(R.string.keycode_volume_up);
        }

        if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            return resources.getString(R.string.keycode_task_manager);
        }

        if (keyCode == 231) {
            return resources.getString(R.string.keycode_write_share);
        }

        // Labels for these keys come from the device descriptor rather than from string resources,
        // so the text can differ per device.
        if (KeyEvent.KEYCODE_ALT_LEFT == keyCode) {
            return DeviceDescriptorManager.getInstance().getDeviceDescriptor().getAltLeftString();
        }

        if (KeyEvent.KEYCODE_ALT_RIGHT == keyCode) {
            return DeviceDescriptorManager.getInstance().getDeviceDescriptor().getAltRightString();
        }

        if (keyCode == DeviceDescriptorManager.getInstance().getDeviceDescriptor().getCustomButtonKeyCode()) {
            return resources.getString(R.string.keycode_custom);
        }

        if (keyCode == DeviceDescriptorManager.getInstance().getDeviceDescriptor().getSpeakerButtonKeyCode()) {
            return resources.getString(R.string.keycode_speaker);
        }

        if (keyCode == 238 || keyCode == 275) {
            return resources.getString(R.string.keycode_active);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return resources.getString(R.string.keycode_mute);
        }

        if (keyCode == KeyboardTest.KEYCODE_QUESTION) {
            return resources.getString(R.string.keycode_question);
        }

        if (keyCode == KeyboardTest.KEYCODE_TEXT) {
            return resources.getString(R.string.keycode_text);
        }

        if (keyCode == KeyEvent.KEYCODE_4) {
            return DeviceDescriptorManager.getInstance().getDeviceDescriptor().get4String();
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return DeviceDescriptorManager.getInstance().getDeviceDescriptor().getDPadCenterString();
        }

        // Every other code falls back to the platform name: the KEYCODE_ prefix is dropped and
        // underscores become spaces, so KEYCODE_PAGE_UP becomes "PAGE UP". A name without the
        // prefix, such as the numeric text KeyEvent returns for unknown codes, is returned
        // unchanged.
        String keyName = KeyEvent.keyCodeToString(keyCode);
        final String prefix = "KEYCODE_";
        if (keyName.startsWith(prefix)) {
            return keyName.substring(prefix.length()).replace("_", " ");
        }
        return keyName;
    }

    /**
     * The prefix is added only when missing, so "VOLUME_UP" and "KEYCODE_VOLUME_UP" resolve alike;
     * words must be joined by underscores as in the constant names, not by the spaces
     * getLocalizedString produces.
     */
    @SuppressLint({"NewApi"})
    public static int getKeyCodeFromString(String name) {
        final String prefix = "KEYCODE_";
        String fullName;
        if (name.startsWith(prefix)) {
            fullName = name;
        } else {
            fullName = prefix + name;
        }
        return KeyEvent.keyCodeFromString(fullName);
    }
}

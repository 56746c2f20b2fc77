/*
 * Describes the Galaxy S Relay 4G phone, a model with a hardware keyboard. Its constructor adds
 * keyboard, LED, two microphone loopback, gyroscope and motion-sensor checks to the parent's test
 * types, and registers one supported T-Mobile model number. Most overrides return constants.
 * getKeyboardMap instead builds an ordered map from key codes to fresh KeyboardKey objects, and it
 * picks several of those codes at run time from the Android API level.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.KeyboardKey;

import java.util.LinkedHashMap;
import java.util.Map;

public class SamsungGalaxySRelay4GDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model string that the constructor registers with the T-Mobile carrier.
     */
    public static final String TMOBILE = "SGH-T699";

    public SamsungGalaxySRelay4GDeviceDescriptor(DeviceDescriptor deviceDescriptorFallback,
                                                 Context context) {
        super(deviceDescriptorFallback, context);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        // KEYBOARD is registered here, and getKeyboardMap below supplies the key codes for this
        // model.
        addTestType(TestTypes.TestType.KEYBOARD);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // The only model number for this descriptor, marked SUPPORTED.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s_relay_4g";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S Relay 4G";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as getSoftwareNumberReadLocation does, so only baseband and build number
        // have property keys.
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Returns true, so front-camera autofocus is flagged to be skipped on this model.
        return true;
    }

    /**
     * Builds a new map on every call, so each caller gets its own KeyboardKey objects and state
     * stored in one call's keys is not seen by the next. LinkedHashMap iterates in insertion
     * order, so the order of the put calls below is the order callers see.
     */
    @Override
    public Map<Integer, KeyboardKey> getKeyboardMap() {
        Map<Integer, KeyboardKey> keyboardMap = new LinkedHashMap<Integer, KeyboardKey>();
        // Raw integer codes and KeyEvent constants are mixed. Only the codes inside the SDK_INT
        // branches depend on the running release.
        keyboardMap.put(8, new KeyboardKey());
        keyboardMap.put(9, new KeyboardKey());
        keyboardMap.put(10, new KeyboardKey());
        keyboardMap.put(11, new KeyboardKey());
        keyboardMap.put(12, new KeyboardKey());
        keyboardMap.put(13, new KeyboardKey());
        keyboardMap.put(14, new KeyboardKey());
        keyboardMap.put(15, new KeyboardKey());
        keyboardMap.put(16, new KeyboardKey());
        keyboardMap.put(7, new KeyboardKey());
        keyboardMap.put(67, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_Q, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_W, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_E, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_R, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_T, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_Y, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_U, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_I, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_O, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_P, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_ENTER, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_A, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_S, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_D, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_F, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_G, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_H, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_J, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_K, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_L, new KeyboardKey());
        // Vendor key codes differ between ICS and later releases
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // On API 15 (ICE_CREAM_SANDWICH_MR1) or lower this slot gets 220, and on API 16 and up
            // it gets 229. Either way the entry sits at the same position in the iteration order.
            keyboardMap.put(220, new KeyboardKey());
        } else {
            keyboardMap.put(229, new KeyboardKey());
        }
        keyboardMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_Z, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_X, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_C, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_V, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_B, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_N, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_M, new KeyboardKey());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Same release split as above: 227 on API 15 or lower, 236 on newer releases.
            keyboardMap.put(227, new KeyboardKey());
        } else {
            keyboardMap.put(236, new KeyboardKey());
        }
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_UP, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_SHIFT_RIGHT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_ALT_LEFT, new KeyboardKey());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Each branch puts two codes. The value 220 appears in the newer-release branch here
            // but only in the older-release branch of the first split, so on any one release it is
            // put once and no entry overwrites another.
            keyboardMap.put(211, new KeyboardKey());
            keyboardMap.put(226, new KeyboardKey());
        } else {
            keyboardMap.put(220, new KeyboardKey());
            keyboardMap.put(235, new KeyboardKey());
        }
        keyboardMap.put(KeyEvent.KEYCODE_COMMA, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_SPACE, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_PERIOD, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_LEFT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_DOWN, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyboardKey());
        // Either branch yields 52 distinct entries, because every key put on one path is
        // different.
        return keyboardMap;
    }
}

/*
 * Describes the Galaxy Stratosphere II phone, a Verizon model with a hardware keyboard and LED.
 * The constructor adds its hardware checks to the parent's test types and registers one supported
 * model number. The overrides return constants for identity, property keys, button placement, key
 * labels and hardware flags. getLedColors returns a fixed color sequence, and getLedInstructions
 * fetches a string resource through the app singleton. getKeyboardMap lazily builds its key map
 * once, stores it in cachedKeyboardMap and returns that same instance on every later call.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.tests.KeyboardTest;
import com.raltevex.prodiagnosticscore.utils.KeyboardKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SamsungGalaxyStratosphereIIDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model string that the constructor registers with the Verizon carrier.
     */
    public static final String VERIZON = "SCH-I415";

    /**
     * Remains null until the first getKeyboardMap call fills it, then holds that map for the
     * object's lifetime.
     */
    private Map<Integer, KeyboardKey> cachedKeyboardMap = null;

    public SamsungGalaxyStratosphereIIDeviceDescriptor(DeviceDescriptor
                                                               deviceDescriptorFallback, Context
                                                               context) {
        super(deviceDescriptorFallback, context);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);
        addTestType(TestTypes.TestType.LED);

        // KEYBOARD is added after the other tests, and its key codes come from getKeyboardMap.
        addTestType(TestTypes.TestType.KEYBOARD);

        // The only model number for this descriptor, marked SUPPORTED.
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON,
                ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_stratosphere_2";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Stratosphere II";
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
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // Reports the volume buttons on the LEFT side for this model.
        return VolumeButtonsPosition.LEFT;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String get4String() {
        // The three overrides below return fixed texts in place of the parent's values: "4", "Fn"
        // for the left Alt key, and "Ok" for the D-pad center key.
        return "4";
    }

    @Override
    public String getAltLeftString() {
        return "Fn";
    }

    @Override
    public String getDPadCenterString() {
        return "Ok";
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new list on each call, always in the order red, green, blue, so callers that
        // step through it see the colors in that sequence.
        List<Integer> ledColors = new ArrayList<Integer>();
        ledColors.add(Color.RED);
        ledColors.add(Color.GREEN);
        ledColors.add(Color.BLUE);
        return ledColors;
    }

    @Override
    public String getLedInstructions() {
        // Reads the resource through ProDiagnosticsCore.getInstance() rather than the Context
        // given to the constructor, so the singleton must be set up before this is called.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources()
                .getString(R.string.led_test_initial_instructions_red_green_blue);
    }

    @Override
    public Map<Integer, KeyboardKey> getKeyboardMap() {
        // The first call builds and stores the map. Every later call returns that same instance,
        // so KeyboardKey objects and any state recorded in them carry over between calls.
        if (cachedKeyboardMap == null) {
            cachedKeyboardMap = buildKeyboardMap();
        }

        return cachedKeyboardMap;
    }

    /**
     * Unlike the Relay 4G map, this one uses the same codes on every Android release, which is why
     * it can be built once and cached.
     */
    private Map<Integer, KeyboardKey> buildKeyboardMap() {
        Map<Integer, KeyboardKey> keyboardMap = new LinkedHashMap<Integer, KeyboardKey>();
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
        // Here the delete key is given as KeyEvent.KEYCODE_DEL rather than as a raw number.
        keyboardMap.put(KeyEvent.KEYCODE_DEL, new KeyboardKey());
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
        keyboardMap.put(KeyEvent.KEYCODE_A, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_S, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_D, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_F, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_G, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_H, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_J, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_K, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_L, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_COMMA, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_ENTER, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_Z, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_X, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_C, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_V, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_B, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_N, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_M, new KeyboardKey());
        // KEYCODE_QUESTION and KEYCODE_TEXT come from KeyboardTest rather than KeyEvent, so their
        // values are set in that class.
        keyboardMap.put(KeyboardTest.KEYCODE_QUESTION, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_UP, new KeyboardKey());
        // This map includes DPAD_CENTER, SEARCH and EXPLORER, which match the "Ok" label override
        // above and this model's extra keys.
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_CENTER, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_ALT_LEFT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_SEARCH, new KeyboardKey());
        keyboardMap.put(KeyboardTest.KEYCODE_TEXT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_EXPLORER, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_SPACE, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_PERIOD, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_LEFT, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_DOWN, new KeyboardKey());
        keyboardMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyboardKey());
        // Returned only to getKeyboardMap, which caches it.
        return keyboardMap;
    }
}

/*
 * Describes a rugged phone model with extra programmable hardware keys, a red and green LED, a
 * fingerprint reader and a secondary back camera. The constructor builds a long test list on top
 * of the superclass defaults and registers one carrier model number. The custom and speaker button
 * tests get their raw key codes from the class constants through two overrides. Fingerprint setup
 * works like the other descriptors: a general Settings intent plus a list of instruction string
 * ids. Version reads use the ro.build.swversion property, and the build number and software number
 * have no key.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KyoceraDuraForceProDeviceDescriptor extends PhoneDeviceDescriptor
{
    /**
     * The only model identifier, registered as SUPPORTED in the constructor.
     */
    public static final String TMOBILE = "E6820TM";

    /**
     * Raw key codes returned by getCustomButtonKeyCode and getSpeakerButtonKeyCode. The DuraForce
     * XD descriptor uses 261 and 260 for the same buttons, so each descriptor must carry its own
     * values.
     */
    public static final int KEYCODE_CUSTOM = 277;
    public static final int KEYCODE_SPEAKER = 276;

    public KyoceraDuraForceProDeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);

        // Runs after super(), so the button tests depend on the key code overrides further down.
        addTestType(TestTypes.TestType.CUSTOM_BUTTON);
        addTestType(TestTypes.TestType.SPEAKER_BUTTON);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        // Registered in addition to BACK_CAMERA for the model's second back camera.
        addTestType(TestTypes.TestType.SECONDARY_BACK_CAMERA);
        addTestType(TestTypes.TestType.FLASH);
        addTestType(TestTypes.TestType.AUDIO_STEREO);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.CAMERA_BUTTON);
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.SPEAKER_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.REMOVE_BACK_COVER);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "kyocera_duraforce_pro";
    }

    @Override
    public String getCommercialName()
    {
        return "DuraForce Pro";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "Kyocera";
    }

    @Override
    public boolean hasRemovableBattery()
    {
        return true;
    }

    @Override
    public String getLedInstructions()
    {
        // Resolved at call time, and it matches the two colors in getLedColors.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red_green);
    }

    @Override
    public List<Integer> getLedColors()
    {
        // A new list on each call, with red first and green second.
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.RED);
        colors.add(Color.GREEN);
        return colors;
    }

    @Override
    public Intent getFingerprintSettingsIntent() {
        // Opens the top-level Settings screen, so the user follows the steps from
        // getDescriptionOfPathToFingerprintSettings to reach fingerprint setup.
        return new Intent(android.provider.Settings.ACTION_SETTINGS);
    }

    @Override
    public List<Integer> getDescriptionOfPathToFingerprintSettings() {
        // Two string resource ids in order, a lock screen step followed by a fingerprint step.
        // Arrays.asList makes the list fixed-size.
        return Arrays.asList(R.string.fingerprint_reader_test_instructions_generic_lock_screen, R.string.fingerprint_reader_test_instructions_generic_fingerprint);
    }

    @Override
    public int getCustomButtonKeyCode()
    {
        return KEYCODE_CUSTOM;
    }

    @Override
    public int getSpeakerButtonKeyCode()
    {
        return KEYCODE_SPEAKER;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        // Returns null instead of a property key; the version fields below read
        // ro.build.swversion.
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return "ro.build.swversion";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "ro.build.swversion";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }
}

/*
 * Describes a rugged phone model with programmable custom and speaker keys, a red and green LED
 * and an on-screen navigation bar. The constructor builds the test list on top of the superclass
 * defaults, including a manual SD card removal test, and drops the headset volume button test. It
 * then registers one carrier model number. The key code constants feed the custom and speaker
 * button tests. All other members return fixed flags, names or property keys.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class KyoceraDuraForceXDDeviceDescriptor extends PhoneDeviceDescriptor
{
    /**
     * The only model identifier, registered as SUPPORTED in the constructor.
     */
    public static final String TMOBILE = "E6790TM";

    /**
     * Raw key codes returned by getCustomButtonKeyCode and getSpeakerButtonKeyCode, different from
     * the 277 and 276 used by the DuraForce Pro descriptor.
     */
    public static final int KEYCODE_CUSTOM = 261;
    public static final int KEYCODE_SPEAKER = 260;

    public KyoceraDuraForceXDDeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);

        addTestType(TestTypes.TestType.CUSTOM_BUTTON);
        addTestType(TestTypes.TestType.SPEAKER_BUTTON);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.SD_CARD);
        // Registered alongside SD_CARD, so both SD card tests appear in this model's list.
        addTestType(TestTypes.TestType.SD_CARD_REMOVE_MANUAL);
        // Removal comes after super(), so it takes out any headset volume button test the
        // superclass constructor registered.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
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
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "kyocera_duraforce_xd";
    }

    @Override
    public String getCommercialName()
    {
        return "DuraForce XD";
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
        // Resolved from the application context at call time, and it matches the red and green
        // entries in getLedColors.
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
        // Returns null instead of a property key; software version and baseband read
        // ro.build.swversion.
        return null;
    }
    @Override
    public String getSoftwareVersionReadLocation() {
        return "ro.build.swversion";
    }

    @Override
    public boolean hasNavigationBar()
    {
        // True for this model, while the DuraForce Pro descriptor leaves the superclass answer in
        // place.
        return true;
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

/*
 * Describes the LG Lucid 2 Verizon phone. The constructor adds hardware-button, softkey backlight,
 * LED, sensor, radio and camera tests on top of PhoneDeviceDescriptor and registers one supported
 * Verizon model string. The overrides supply identity strings and property key names. They also
 * tune the LED and softkey backlight tests with a one-colour LED list, instructions taken from app
 * resources and a flag that the softkey backlight needs a screen touch.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

import java.util.ArrayList;
import java.util.List;

/**
 * Additional logic and overrides for LG Lucid 2. Any customization not provided by {@link
 * PhoneDeviceDescriptor} or {@link DeviceDescriptor} should go here.
 */
public class LgLucid2DeviceDescriptor extends PhoneDeviceDescriptor {

    // Version for Verizon
    public static final String VERIZON = "VS870 4G";

    /**
     * The model entry goes into modelNumbers after all test types are added, and VERIZON is the
     * only model string listed.
     */
    public LgLucid2DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.TASK_MANAGER_BUTTON);
        addTestType(TestType.MENU_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.LED);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON,
                DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Lucid 2";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return "ro.lge.swversion";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getPath() {
        return "lg_lucid2";
    }

    @Override
    public int getMinimumBacklightChangeDelay() {
        // Returns 1500, shorter than the 1750 that the Nexus 4 descriptor uses for the same
        // setting.
        return 1500;
    }

    @Override
    public List<Integer> getLedColors() {
        // The list is built fresh on each call, so a caller that edits it cannot change what later
        // calls return; it holds one entry, Color.BLUE.
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.BLUE);
        return colors;
    }

    @Override
    public String getLedInstructions() {
        // Looks up the string through the ProDiagnosticsCore singleton's application context, not
        // the Context given to the constructor, so that singleton must be set up before this is
        // called.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(
                R.string.lg_lucid2_led_test_initial_instructions);
    }

    @Override
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }
}

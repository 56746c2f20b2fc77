/*
 * Describes a phone model for the diagnostics framework. It covers LED test settings, secondary
 * microphone loopback parameters, battery and storage figures, and several behavior flags, and it
 * lists the tests that apply. The constructor swaps the plain MICROPHONE_1 test for the loopback
 * variant, adds the rest of this model's tests on top of the parent's set, and registers one model
 * number. The LED instructions come from a string resource looked up through the application
 * singleton, not through the context passed to the constructor.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class ZTEAvidPlusDeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Contains the ModelNumber for ZTE Avid Plus Z828
     */
    public static final String TMOBILE = "Z828";


    /* Abstract methods unique to this device */

    @Override
    public 	String getBasebandVersionReadLocation() {
        // This model uses a different property key for the baseband version than the other
        // descriptors here, which use gsm.version.baseband.
        return "ro.build.baseband_version";
    }

    @Override
    public int getBatteryCapacity() {
        // A fixed capacity figure returned as-is, not measured.
        return 2300;
    }

    @Override
    public 	String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "Avid Plus";
    }

    @Override
    public String getDeviceManufacturer() {
        return "ZTE";
    }

    @Override
    public String getLedInstructions() {
        // The text is resolved on every call through the singleton's application context; no
        // context is stored in the descriptor.
        Context context = ProDiagnosticsCore.getInstance().getApplicationContext();
        return context.getResources().getString(R.string.led_test_initial_instructions_red_orange_green_with_usb_plug);
    }

    @Override
    public List<Integer> getLedColors() {
        // A new list is built on each call, with the colors in the order red, yellow, green.
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.RED);
        colors.add(Color.YELLOW);
        colors.add(Color.GREEN);
        return colors;
    }

    @Override
    public int getLedOffMS() {
        return 0;
    }

    @Override
    public int getMinimumBacklightChangeDelay() {
        return 1000;
    }

    @Override
    public int getPort() {
        return 15001;
    }

    @Override
    public String getPath() {
        return "zte_avid_plus";
    }

    @Override
    public String getSecondaryMicrophoneLoopbackOnParameters() {
        // A single key=value string used when the secondary microphone loopback is switched on.
        return "LoopBack=auxMICtest_on";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null rather than a key, so callers must handle a missing software number
        // location.
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public int getStorageCapacity() {
        // A fixed storage figure returned as-is, not measured from the device.
        return 8;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean needSoundForHeadsetVolumeButtons() {
        return true;
    }

    @Override
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    /* End abstract methods unique to this device */

    public ZTEAvidPlusDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        this.addTestType(TestTypes.TestType.LED);
        // MICROPHONE_1 is removed before the loopback variant is added, so the plain test is
        // dropped whether or not the parent added it.
        this.removeTestType(TestTypes.TestType.MICROPHONE_1);
        this.addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);   // Use the main microphone loopback test instead
        this.addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        this.addTestType(TestTypes.TestType.BACK_BUTTON);
        this.addTestType(TestTypes.TestType.HOME_BUTTON);
        this.addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        this.addTestType(TestTypes.TestType.SD_CARD);
        this.addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.LIGHT_SENSOR);
        this.addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        this.addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);
        this.addTestType(TestTypes.TestType.FLASH);

        // Registered with carrier UNKNOWN and marked SUPPORTED, so any carrier-based lookup sees
        // UNKNOWN for this model.
        this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.UNKNOWN, ModelSupport.SUPPORTED));

    }

}

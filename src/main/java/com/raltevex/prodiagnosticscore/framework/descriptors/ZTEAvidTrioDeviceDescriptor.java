/*
 * Gives the diagnostics framework fixed data for one phone model by extending
 * PhoneDeviceDescriptor. The constructor edits the test set inherited from the base class and
 * registers model Z833 as supported. Every override then returns a constant or a string resource:
 * names, hardware figures, LED colours and timings, audio loopback parameters, and the keys for
 * reading version information. No state is kept beyond what the constructor sets up through the
 * base class.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class ZTEAvidTrioDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model number registered in the constructor under Carriers.TMOBILE.
     */
    public static final String TMOBILE = "Z833";

    public ZTEAvidTrioDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        // Runs after the PhoneDeviceDescriptor constructor, so these calls add entries to and
        // remove entries from the test set that the base class already built.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        // Both plain microphone tests are dropped and replaced below by loopback tests, which go
        // with getSecondaryMicrophoneLoopbackOnParameters.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        removeTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.SD_CARD_REMOVE_MANUAL);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // This is the only model entry for this descriptor: Z833 under Carriers.TMOBILE, marked
        // SUPPORTED.
        this.modelNumbers.add(new ModelNumber(TMOBILE,  ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // No location is given for the software version or software number. Only the baseband and
        // build number keys further down are set.
        return null;
    }

    @Override
    public String getPath() {
        return "zte_avid_trio";
    }

    @Override
    public String getCommercialName() {
        return "Avid Trio";
    }

    @Override
    public String getDeviceManufacturer() {
        return "ZTE";
    }

    @Override
    public int getPort() {
        return 15001;
    }

    @Override
    public int getStorageCapacity() {
        return 8;
    }

    @Override
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public String getLedInstructions() {
        // The text is read through the ProDiagnosticsCore singleton's application context, not the
        // Context passed to the constructor, so the singleton must already be initialised.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_green_with_usb_plug);
    }

    @Override
    public List<Integer> getLedColors() {
        List<Integer> colors = new ArrayList<Integer>();
        // One opaque ARGB colour, green (alpha FF, red 00, green FF, blue 00), which matches the
        // green-only instruction string above.
        colors.add(0xFF00FF00);
        return colors;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String getSecondaryMicrophoneLoopbackOnParameters() {
        // Key=value string for turning on loopback on the secondary microphone. The same value
        // appears in ZTEZingerDeviceDescriptor and ZTEZmaxProDeviceDescriptor.
        return "LoopBack=auxMICtest_on";
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public int getMinimumBacklightChangeDelay() {
        // Fixed at 1000, the same figure as getLedOffMS below.
        return 1000;
    }

    @Override
    public boolean needSoundForHeadsetVolumeButtons() {
        return true;
    }

    @Override
    public int getLedOffMS() {
        // LED off time of 1000 ms, going by the method name. ZTEConcordIIDeviceDescriptor and
        // ZTEZingerDeviceDescriptor return 0 here.
        return 1000;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public int getBatteryCapacity() {
        return 2800;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // The baseband key here is gsm.version.baseband, while the other descriptors alongside use
        // ro.build.baseband_version. The build number key is the same for all of them.
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }
}

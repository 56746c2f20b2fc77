/*
 * Gives the diagnostics framework fixed data for one phone model, registered as Z667T. The
 * constructor edits the test set inherited from PhoneDeviceDescriptor, then every override returns
 * a constant or a string resource. Its test set is the slimmest of these descriptors. Both the
 * front camera and the flash are removed, leaving the back camera as the only camera test, and
 * there are no magnetometer tests.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class ZTEZingerDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model number registered in the constructor under Carriers.TMOBILE.
     */
    public static final String TMOBILE = "Z667T";

    public ZTEZingerDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        addTestType(TestTypes.TestType.LED);
        // Only the first plain microphone test is removed. Loopback tests are added for both
        // microphones, and getSecondaryMicrophoneLoopbackOnParameters supplies the parameters for
        // the second one.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        // The front camera and flash tests are both taken out of the inherited set. The back
        // camera test added below is the only camera test left.
        removeTestType(TestTypes.TestType.FRONT_CAMERA);
        removeTestType(TestTypes.TestType.FLASH);

        // The combined proximity-and-light test is removed, and the two separate sensor tests are
        // added below instead.
        removeTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);

        // This is the only model entry: Z667T under Carriers.TMOBILE, marked SUPPORTED.
        this.modelNumbers.add(new ModelNumber(TMOBILE,  ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getPath() {
        return "zte_zinger";
    }

    @Override
    public String getCommercialName() {
        return "Zinger";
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
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public String getLedInstructions() {
        // Uses the same three-colour instruction resource as ZTEConcordIIDeviceDescriptor, read
        // through the ProDiagnosticsCore singleton.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red_orange_green);
    }

    @Override
    public List<Integer> getLedColors() {
        List<Integer> colors = new ArrayList<Integer>();
        // Opaque ARGB red, yellow and green, in the order the LED test receives them. Keep this
        // list in line with the instruction string.
        colors.add(0xFFFF0000);
        colors.add(0xFFFFFF00);
        colors.add(0xFF00FF00);
        return colors;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public int getLedOffMS() {
        // Returns an LED off time of 0, where ZTEAvidTrioDeviceDescriptor uses 1000.
        return 0;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public int getBatteryCapacity() {
        return 1500;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "ro.build.baseband_version";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public int getProximitySensorThreshold() {
        // Proximity threshold of 4, overriding the base class value.
        return 4;
    }

    @Override
    public String getSecondaryMicrophoneLoopbackOnParameters() {
        // Key=value string for turning on loopback on the secondary microphone, the same value
        // used in ZTEAvidTrioDeviceDescriptor.
        return "LoopBack=auxMICtest_on";
    }
}

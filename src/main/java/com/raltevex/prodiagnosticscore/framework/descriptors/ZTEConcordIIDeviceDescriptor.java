/*
 * Gives the diagnostics framework fixed data for one phone model. The constructor reshapes the
 * test set inherited from PhoneDeviceDescriptor and registers model Z730. Each override returns a
 * constant or a string resource. Compared with the similar ZTEZingerDeviceDescriptor, this model
 * keeps the flash test, adds the magnetometer tests and registers its model under an unknown
 * carrier.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class ZTEConcordIIDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Despite its name, this model number is registered with Carriers.UNKNOWN in the constructor.
     */
    public static final String TMOBILE = "Z730";

    public ZTEConcordIIDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        addTestType(TestTypes.TestType.LED);
        // Only the first plain microphone test is removed, yet loopback tests for both microphones
        // are added.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        // The front camera test is removed from the inherited set and not added back, so no front
        // camera test runs for this model.
        removeTestType(TestTypes.TestType.FRONT_CAMERA);

        // The combined proximity-and-light test is removed, and separate light and proximity tests
        // are added a few lines below.
        removeTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // This is the only model entry: Z730, with an unknown carrier, marked SUPPORTED.
        this.modelNumbers.add(new ModelNumber(TMOBILE,  ModelNumber.Carriers.UNKNOWN, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getPath() {
        return "zte_concord_2";
    }

    @Override
    public String getCommercialName() {
        return "Concord II";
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
        // The resource is read through the ProDiagnosticsCore singleton's application context,
        // which must be initialised before this call.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red_orange_green);
    }

    @Override
    public List<Integer> getLedColors() {
        List<Integer> colors = new ArrayList<Integer>();
        // Three opaque ARGB colours in order: red, yellow, green. The instruction string above
        // names three colours, so the list and the text should be changed together.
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
        // Returns 0, compared with 1000 in ZTEAvidTrioDeviceDescriptor.
        return 0;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public int getBatteryCapacity() {
        return 1820;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // The software version and software number locations are null, so only the baseband and
        // build number have keys.
        return "ro.build.baseband_version";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public int getProximitySensorThreshold() {
        // Overrides the base proximity threshold with 4, the same value used in
        // ZTEZingerDeviceDescriptor.
        return 4;
    }
}

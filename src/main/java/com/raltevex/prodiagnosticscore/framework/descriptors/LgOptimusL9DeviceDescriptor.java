/*
 * Describes the LG Optimus L9 to the diagnostics framework. The constructor builds on the phone
 * test list and records one T-Mobile model number, and each override returns a constant. Unlike
 * the L90 descriptor, it adds back, home and menu key tests plus the softkey backlight test. It
 * also does not override hasNavigationBar.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

/**
 * LG Optimus L9 device customization. All customization not handled by
 * {@link PhoneDeviceDescriptor} or {@link DeviceDescriptor} should go here.
 */
public class LgOptimusL9DeviceDescriptor extends PhoneDeviceDescriptor {

    // Version for T-Mobile
    public static final String TMOBILE = "LG-P769";

    /**
     * Java runs the PhoneDeviceDescriptor constructor before the addTestType calls, so they extend
     * the list it leaves in place.
     */
    public LgOptimusL9DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.MICROPHONE_2_MANUAL);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.MENU_BUTTON);
        // The softkey backlight test pairs with doesSoftkeyBacklightRequiresScreenTouch below,
        // which this class sets to true.
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.NFC);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Optimus L9";
    }

    /**
     * The software number has no read location. The software version, baseband and build number
     * come from the Android system property keys returned below.
     */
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
        return "lg_optimus_l9";
    }
}

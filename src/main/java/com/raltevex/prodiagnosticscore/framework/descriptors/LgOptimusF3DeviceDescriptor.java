/*
 * Describes the LG Optimus F3 for two carriers. The constructor removes the headset volume button
 * test and adds storage, LED, SD card, a manual second-microphone test, three hardware buttons,
 * softkey backlight, sensors, radios and cameras. It then registers a supported T-Mobile model and
 * an in-development Sprint model. The overrides return constants for identity, property keys and
 * hardware flags.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

/**
 * LG Optimus F3 Generic device customization. All customization not handled by
 * {@link PhoneDeviceDescriptor} or {@link DeviceDescriptor} should go here.
 */
public class LgOptimusF3DeviceDescriptor extends PhoneDeviceDescriptor {

    // Version for TMobile
    public static final String TMOBILE = "LG-P659";

    // Version for Sprint
    public static final String SPRINT = "LG-LS720";

    public LgOptimusF3DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        removeTestType(TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);
        // Uses MICROPHONE_2_MANUAL where the Lucid 4G and Nexus descriptors use MICROPHONE_2.
        addTestType(TestType.MICROPHONE_2_MANUAL);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.MENU_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                DeviceDescriptor.ModelSupport.SUPPORTED));
        // The Sprint entry is marked IN_DEVELOPMENT, so unlike T-Mobile it is not listed as
        // SUPPORTED.
        modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT,
                DeviceDescriptor.ModelSupport.IN_DEVELOPMENT));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean hasPopupOnUsbPlug() {
        // This is the only descriptor among these that returns true for a popup on USB plug.
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Optimus F3";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null for the software number while the version key is ro.lge.swversion, as in
        // the Leon and Lucid descriptors.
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
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public String getPath() {
        // Each descriptor here returns a distinct path string; this one is "lg_optimus_f3".
        return "lg_optimus_f3";
    }
}

/*
 * Describes a T-Mobile LG handset with hardware keys. After super() builds the parent's list, the
 * constructor adds storage, LED and SD card steps, key and key-backlight tests, a manual
 * second-microphone test, sensors, radios, cameras and flash. It then registers one model number
 * as supported. The softkey-backlight flag override pairs with the backlight test, and the other
 * overrides give fixed answers for battery, maker, name, version-string properties and asset path.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

/**
 * LG Optimus F3Q device customization. All customization not handled by
 * {@link PhoneDeviceDescriptor} or {@link DeviceDescriptor} should go here.
 */
public class LgOptimusF3QDeviceDescriptor extends PhoneDeviceDescriptor {

    // Version for T-Mobile
    public static final String TMOBILE = "LG-D520";

    /**
     * Unlike the G series, this constructor removes nothing, so the parent's microphone test stays
     * in the list.
     */
    public LgOptimusF3QDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);
        // The second microphone gets a manual test instead of the loopback test used by the G
        // series.
        addTestType(TestType.MICROPHONE_2_MANUAL);
        // Key tests for back, home and menu. The SOFTKEY_BACKLIGHT step added after them pairs
        // with doesSoftkeyBacklightRequiresScreenTouch below.
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.MENU_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        // Only proximity is added here. The light and combined proximity-and-light tests that the
        // Optimus F6 adds are absent.
        addTestType(TestType.PROXIMITY_SENSOR);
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
        // Answers true for the SOFTKEY_BACKLIGHT step in this model's list.
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Optimus F3Q";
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
        // Asset directory for this model below the assets root.
        return "lg_optimus_f3q";
    }
}

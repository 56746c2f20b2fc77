/*
 * Describes a Verizon LG tablet to the diagnostics framework, built on the tablet parent class.
 * After super() builds the parent's list, the constructor adds storage, SD card, motion and
 * magnetic sensors, radios and two cameras. It then registers the one model number as supported.
 * The other overrides give fixed answers for asset path, Android system property keys, navigation
 * bar, earpiece and volume key placement.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

/**
 * Descriptor for the Verizon G Pad LTE tablet. It has no receiver speaker.
 */
public class LgGPadLTEDeviceDescriptor extends TabletDeviceDescriptor {
    /**
     * The model string holds a space and a suffix after the model code; it is registered exactly
     * as written.
     */
    public static final String VERIZON = "VK810 4G";

    public LgGPadLTEDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        // Same ten test types as the G Pad F 8.0 list, added after the parent's list exists.
        addTestType(INTERNAL_STORAGE);
        addTestType(SD_CARD);
        addTestType(ACCELEROMETER_SENSOR);
        addTestType(ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(MAGNETOMETER_SENSOR);
        addTestType(WIFI);
        addTestType(BLUETOOTH);
        addTestType(CONNECTIVITY);
        addTestType(BACK_CAMERA);
        addTestType(FRONT_CAMERA);

        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName() {
        return "G Pad LTE";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_g_pad_lte";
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
    public String getSoftwareVersionReadLocation() {
        return "ro.lge.swversion";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean hasReceiverSpeaker() {
        return false;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // Volume keys on the back, unlike the F 8.0's RIGHT.
        return VolumeButtonsPosition.BACK;
    }
}

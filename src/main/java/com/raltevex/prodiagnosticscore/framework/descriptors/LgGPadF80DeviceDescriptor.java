/*
 * Describes an LG tablet to the diagnostics framework by extending the tablet parent class rather
 * than the phone one. After super(), the constructor adds storage, SD card, motion and magnetic
 * sensors, radios and two cameras. It then registers two carrier model numbers as supported. The
 * static import of the test type enum lets entries be written without a prefix. The overrides give
 * fixed answers for asset path, version-string property keys, navigation bar, earpiece and key
 * placement.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

/**
 * Descriptor for the G Pad F 8.0 tablet. It has no receiver speaker.
 */
public class LgGPadF80DeviceDescriptor extends TabletDeviceDescriptor {
    /**
     * Carrier model strings registered in the constructor.
     */
    public static final String ATT = "LG-V495";
    public static final String TMOBILE = "LG-V496";

    public LgGPadF80DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        // Same ten test types as the G Pad LTE. No LED, microphone, light, proximity, NFC or flash
        // entries are added here.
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

        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName() {
        return "G Pad F 8.0";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_g_pad_f_8_0";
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
        // Right side, where the G Pad LTE returns BACK.
        return VolumeButtonsPosition.RIGHT;
    }
}

/*
 * Describes the LG Stylo 2 Plus to the diagnostics framework for two carrier model numbers. The
 * constructor adjusts the phone test list, replacing the plain first-microphone test with loopback
 * tests, then records both model numbers as supported. The remaining overrides return constant
 * names, property keys and hardware flags, including left-side volume buttons.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

/**
 * Descriptor for the Stylo 2 Plus: LG-K550 on T-Mobile and LGMS550 on MetroPCS.
 */
public class LgStylo2PlusDeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String TMOBILE = "LG-K550";
    public static final String METROPCS = "LGMS550";

    /**
     * The PhoneDeviceDescriptor constructor runs first, so removeTestType below can only act on
     * entries it has already placed in the list.
     */
    public LgStylo2PlusDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        addTestType(INTERNAL_STORAGE);
        addTestType(LED);
        // MICROPHONE_1 is taken out while MICROPHONE_1_LOOPBACK and MICROPHONE_2_LOOPBACK are
        // added, so this model's microphones are tested only through loopback variants.
        removeTestType(MICROPHONE_1);
        addTestType(MICROPHONE_1_LOOPBACK);
        addTestType(MICROPHONE_2_LOOPBACK);
        addTestType(SD_CARD);
        addTestType(ACCELEROMETER_SENSOR);
        addTestType(LIGHT_SENSOR);
        addTestType(PROXIMITY_SENSOR);
        addTestType(PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(NFC);
        addTestType(WIFI);
        addTestType(BLUETOOTH);
        addTestType(CONNECTIVITY);
        addTestType(BACK_CAMERA);
        addTestType(FRONT_CAMERA);
        addTestType(FLASH);
        addTestType(VOICE_RECOGNITION);

        // Both carrier entries use the constants above and the same SUPPORTED state. They are
        // added T-Mobile first, then MetroPCS.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName() {
        return "Stylo 2 Plus";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_stylo_2_plus";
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

    /**
     * Of the four version read locations, only the software number has none here.
     */
    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.LEFT;
    }
}

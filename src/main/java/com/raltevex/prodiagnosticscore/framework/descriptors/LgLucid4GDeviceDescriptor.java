/*
 * Describes the LG Lucid 4G phone. The constructor adjusts the test set inherited from
 * PhoneDeviceDescriptor: it drops the headset volume button and video tests and adds storage, a
 * second microphone, four hardware buttons, softkey backlight, sensors, radios and cameras. It
 * then lists two Verizon model strings. The remaining overrides return constants for identity,
 * property keys, the battery and the secondary microphone source.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

/**
 * LG Lucid 4G device customization. All device specific customization not handled by
 * {@link PhoneDeviceDescriptor} or {@link DeviceDescriptor} should go here.
 */
public class LgLucid4GDeviceDescriptor extends PhoneDeviceDescriptor {

    // Version for Verizon
    public static final String VERIZON = "VS840 4G";

    // Prepaid version for Verizon
    public static final String VERIZON_PREPAID = "VS840PP";

    /**
     * This runs after super(...), so the removal of HEADSET_VOLUME_BUTTON here and of VIDEO at the
     * end act on whatever the parent constructor registered; the final set depends on both steps.
     */
    public LgLucid4GDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        removeTestType(TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.MICROPHONE_2);
        addTestType(TestType.MENU_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.SEARCH_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.GYROSCOPE_SENSOR);
        addTestType(TestType.MOTION_SENSORS);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);
        removeTestType(TestType.VIDEO);

        // The standard and prepaid strings both map to the VERIZON carrier and are both SUPPORTED,
        // so the two entries differ only in model string.
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON,
                DeviceDescriptor.ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON_PREPAID, ModelNumber.Carriers.VERIZON,
                DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Lucid 4G";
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
        return "lg_lucid_4g";
    }

    @Override
    @SuppressLint("InlinedApi")
    public RecordSource getSecondaryMicrophoneRecordSource() {
        return new RecordSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        // Returns true, as the Lucid 2 and Optimus F3 descriptors also do.
        return true;
    }
}

/*
 * Describes the Verizon Motorola Droid Mini, registered as SUPPORTED. The constructor drops the
 * headset volume button test from the base set. It adds storage, second microphone, three hardware
 * buttons, softkey backlight, sensor, NFC, radio and camera tests. The overrides fix the display
 * height and proximity threshold, mark front camera autofocus as skipped, and give only the
 * baseband read key.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaDroidMiniDeviceDescriptor extends PhoneDeviceDescriptor {

    public MotorolaDroidMiniDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        // Removal comes first, so this device's list lacks HEADSET_VOLUME_BUTTON even if the
        // superclass added it.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        // Unlike the ATRIX 4G, this device lists a task manager button instead of menu and search
        // buttons, plus a softkey backlight test.
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // The single model string, on Verizon and flagged SUPPORTED.
        modelNumbers.add(new ModelNumber("XT1030", ModelNumber.Carriers.VERIZON, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "motorola_droid_mini";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Motorola";
    }

    @Override
    public String getCommercialName() {
        return "Droid Mini";
    }

    @SuppressLint("NewApi")
    @Override
    public int getDisplayHeight() {
        // Always 1280 with no API level check, unlike the Atrix HD; the superclass value is never
        // consulted.
        return 1280;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public int getProximitySensorThreshold() {
        // Returns 3 in place of the superclass threshold, the same as the two Atrix descriptors.
        return 3;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The software version, software number and build number locations are all null; only the
        // baseband key below is given.
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }
}

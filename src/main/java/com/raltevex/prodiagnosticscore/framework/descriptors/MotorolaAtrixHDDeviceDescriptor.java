/*
 * Describes the AT&T Motorola Atrix HD, registered as SUPPORTED. The constructor adds storage,
 * LED, second microphone, sensor, radio and camera tests to the base set. The overrides adjust
 * display height by API level and set brightness steps, the proximity threshold and the minimum
 * backlight change delay. They also mark a navigation bar and skipped front camera autofocus, and
 * give the build and baseband read keys.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaAtrixHDDeviceDescriptor extends PhoneDeviceDescriptor {

    public MotorolaAtrixHDDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        modelNumbers.add(new ModelNumber("MB886", ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "motorola_atrix_hd";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Motorola";
    }

    @Override
    public String getCommercialName() {
        return "Atrix HD";
    }

    @SuppressLint("NewApi")
    @Override
    public int getDisplayHeight() {
        // The runtime check splits the two cases, and @SuppressLint("NewApi") only silences lint.
        // For example, SDK_INT 16 returns a fixed 1280, while SDK_INT 19 meets JELLY_BEAN_MR1 (17)
        // and defers to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return super.getDisplayHeight();
        else
            return 1280;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public int[] getBrightnessSteps() {
        // Four ascending steps from 1 to 100, in a new array on every call.
        return new int[]{1, 33, 66, 100};
    }

    @Override
    public int getProximitySensorThreshold() {
        return 3;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public int getMinimumBacklightChangeDelay() {
        // Returns 1750 in place of the superclass minimum delay between backlight changes.
        return 1750;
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
        // Reads ro.build.id, where the LG descriptors read ro.build.display.id.
        return "ro.build.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }
}

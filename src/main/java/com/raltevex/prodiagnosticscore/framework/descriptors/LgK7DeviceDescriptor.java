/*
 * Describes one phone model to the diagnostics framework, with a single carrier model number. The
 * constructor takes the base test set, swaps the plain microphone test for loopback tests and adds
 * storage, sensor, radio and camera tests. It then registers the model string as supported. The
 * overrides return identity strings, property keys and hardware traits, including a headset jack
 * position.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgK7DeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String METROPCS = "LGMS330";

    public LgK7DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The base constructor has filled the test set by now, so the removal below can act on it;
        // the braces only group the statements.
        super(descriptor, context); {
        addTestType(INTERNAL_STORAGE);
        // Takes out MICROPHONE_1 so that only the loopback microphone tests added next cover the
        // microphones.
        removeTestType(MICROPHONE_1);
        addTestType(MICROPHONE_1_LOOPBACK);

        addTestType(MICROPHONE_2_LOOPBACK);
        addTestType(SD_CARD);
        addTestType(ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(ACCELEROMETER_SENSOR);
        addTestType(MAGNETOMETER_SENSOR);
        addTestType(PROXIMITY_SENSOR);
        addTestType(WIFI);
        addTestType(BLUETOOTH);
        addTestType(CONNECTIVITY);
        addTestType(BACK_CAMERA);
        addTestType(FRONT_CAMERA);
        addTestType(FLASH);

        // Registers the METROPCS string as the only supported model number, under its carrier
        // constant.
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "K7";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_k10";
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
        // Returns null, meaning no software-number property key for this model.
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
    public boolean skipFrontCameraAutoFocus(){
        return true;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert(){
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.BACK;
    }

    @Override
    public HeadsetPosition getHeadsetPosition() {
        // Of the descriptors here, only this one overrides the headset position, reporting BOTTOM.
        return HeadsetPosition.BOTTOM;
    }
}

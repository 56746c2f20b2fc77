/*
 * Describes the Posh Titan HD to the diagnostics framework, mirroring the Revel and Revel Pro
 * descriptors except for model number E500A, path and commercial name. The constructor extends the
 * phone test list, removes both light-sensor tests and records one unlocked model as in
 * development. Each override returns a constant: navigation bar, right-side volume keys, multi-SIM
 * and skipped back-camera autofocus.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

/**
 * Descriptor for the dual-SIM Posh Titan HD phone. It runs the tests of the Equal and, being a
 * phone, keeps the PHONE test.
 */
public class PoshTitanHDDeviceDescriptor extends PhoneDeviceDescriptor
{
    public PoshTitanHDDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context)
    {
        // The PhoneDeviceDescriptor constructor completes before these lines, so removeTestType
        // works on the list it prepared.
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SD_CARD_REMOVE_MANUAL);
        // The light and combined proximity-and-light tests are dropped. Accelerometer,
        // magnetometer and plain proximity tests are still added after them.
        removeTestType(TestType.LIGHT_SENSOR);
        removeTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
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

        // The single entry uses an inline model string, the UNLOCKED carrier and the
        // IN_DEVELOPMENT state, unlike the SUPPORTED carrier entries elsewhere.
        modelNumbers.add(new ModelNumber(
                "E500A",
                ModelNumber.Carriers.UNLOCKED,
                ModelSupport.IN_DEVELOPMENT
        ));
    }

    @Override
    public String getPath()
    {
        return "posh_titan_hd";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "POSH";
    }

    @Override
    public String getCommercialName()
    {
        return "Titan HD";
    }

    @Override
    public boolean hasNavigationBar()
    {
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean hasMultiSim()
    {
        return true;
    }

    @Override
    public boolean skipBackCameraAutoFocus()
    {
        return true;
    }

    /**
     * Baseband, software number and software version have no read location. Only the build number
     * returns the standard ro.build.display.id key.
     */
    @Override
    public String getBasebandVersionReadLocation()
    {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        return "ro.build.display.id";
    }

    @Override
    public String getSoftwareVersionReadLocation()
    {
        return null;
    }
}

/*
 * Describes a tablet-class device that still gets the phone test and multi-SIM support. The
 * constructor adds storage, SD card insertion, manual SD card removal and phone tests, and removes
 * the light and combined proximity-light tests. It also adds accelerometer, magnetometer,
 * proximity, radio and camera tests and registers one model number still in development. Unlike
 * the Motorola descriptors, the build number is read from a named system property while the
 * baseband location is null.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class PoshEqualDeviceDescriptor extends TabletDeviceDescriptor
{

    public PoshEqualDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context)
    {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SD_CARD_REMOVE_MANUAL);
        addTestType(TestType.PHONE);

        // Proximity alone is still added below, so only the light-based tests end up excluded from
        // the set the tablet superclass built.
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

        modelNumbers.add(new ModelNumber(
                "S700A",
                ModelNumber.Carriers.UNLOCKED,
                ModelSupport.IN_DEVELOPMENT
        ));
    }

    @Override
    public String getPath()
    {
        return "posh_equal";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "POSH";
    }

    @Override
    public String getCommercialName()
    {
        return "Equal";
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
        // This descriptor skips back camera autofocus. The Motorola descriptors skip the front
        // camera instead.
        return true;
    }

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

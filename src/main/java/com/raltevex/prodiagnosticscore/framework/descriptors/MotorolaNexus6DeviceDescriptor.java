/*
 * Describes a phone model whose model number is read at runtime from a system property instead of
 * a constant. The constructor adds stereo audio, inductive charging, storage, a full sensor group,
 * NFC and other radios, and camera tests to the superclass's set. It removes nothing and registers
 * one supported number with an unknown carrier. The overrides report an embedded SIM, dual flash,
 * a fixed battery capacity and other constants.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class MotorolaNexus6DeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String TMOBILE = "XT1103";

    public MotorolaNexus6DeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                          Context context)
    {
        super(deviceDescriptor, context);

        addTestType(TestType.AUDIO_STEREO);
        addTestType(TestType.INDUCTIVE_CHARGING);
        addTestType(TestType.INTERNAL_STORAGE);

        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.GYROSCOPE_SENSOR);
        addTestType(TestType.MOTION_SENSORS);
        addTestType(TestType.PRESSURE_SENSOR);

        addTestType(TestType.NFC);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);

        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.UNKNOWN,
                ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasNavigationBar()
    {
        return true;
    }

    @Override
    public boolean hasEmbeddedSim()
    {
        // True here. The other descriptors in this package do not override it.
        return true;
    }

    @Override
    public boolean isDualFlash()
    {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus()
    {
        return true;
    }

    @Override
    public int getProximitySensorThreshold()
    {
        return 3;
    }

    @Override
    public int getBatteryCapacity()
    {
        // A fixed value returned for this model, not one measured on the device.
        return 3220;
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "Motorola";
    }

    @Override
    public String getCommercialName()
    {
        return "Nexus 6";
    }

    @Override
    public String getModelNumber()
    {
        // Reads ro.boot.hardware.sku through the core singleton's device properties, passing this
        // descriptor's logger. Only a thrown exception, including one from getInstance or
        // getDeviceProperties, falls back to the inherited lookup. Any value the property call
        // returns is passed back unchanged.
        try {
            return ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(
                    "ro.boot.hardware.sku", logger);
        } catch (Exception e) {
            return super.getModelNumber();
        }
    }

    @Override
    public String getPath()
    {
        return "motorola_nexus_6";
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation()
    {
        return null;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return VolumeButtonsPosition.RIGHT;
    }

}

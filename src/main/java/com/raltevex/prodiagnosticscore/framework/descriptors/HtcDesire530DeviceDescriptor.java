/*
 * Describes a model with a carrier model number, a second microphone test and a removable SD card.
 * The constructor adds these tests, the sensors, radios and cameras to the base set and records
 * the model number as supported. getModelNumber reads ro.aa.modelid through the ProDiagnosticsCore
 * singleton and uses the base lookup if that throws. The other getters return fixed property keys,
 * navigation bar and autofocus flags, and a storage value of 8.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class HtcDesire530DeviceDescriptor extends PhoneDeviceDescriptor
{
    public static final String TMOBILE = "2PST20000";

    /**
     * Constructor
     *
     * @param descriptor the device descriptor
     * @param context the context which the device will belong to
     */
    public HtcDesire530DeviceDescriptor(DeviceDescriptor descriptor, Context context)
    {
        super(descriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        // The second microphone test is automatic here, where the HTC 10 uses the manual variant.
        addTestType(TestType.MICROPHONE_2);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);

        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName() {
        return "Desire 530";
    }

    @Override
    public String getDeviceManufacturer() {
        return "HTC";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }


    @Override
    public String getModelNumber()
    {
        // The "" starting value is always replaced: by the property value on success or by the
        // base result on failure.
        String model = "";

        try
        {
            model = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
        }
        catch (Exception e)
        {
            // Falls back without logging, unlike the Desire 526 descriptor, so a failed read
            // leaves no log entry.
            model = super.getModelNumber();
        }

        return model;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        return "ro.build.description";
    }

    @Override
    public String getSoftwareVersionReadLocation()
    {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        return "ro.product.version";
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getPath()
    {
        return "htc_desire_530";
    }

    /**
     * The front camera test skips its autofocus step.
     */
    @Override
    public boolean skipFrontCameraAutoFocus()
    {
        return true;
    }

    @Override
    public boolean hasNavigationBar()
    {
        return true;
    }

    @Override
    public int getStorageCapacity()
    {
        // Same fixed storage value as the Desire 526; the Desire 320 returns 4.
        return 8;
    }
}

/*
 * Describes a model with a removable battery and a carrier model number marked supported. The
 * constructor extends the base test set with storage, SD card, sensors, radios, cameras, flash and
 * a loud audio test. getModelNumber tries the ro.aa.modelid system property through the
 * ProDiagnosticsCore singleton. On any exception it logs a warning with the inherited logger and
 * falls back to the base lookup. The remaining getters give the build and software property keys,
 * navigation bar presence, skipped front-camera autofocus and a fixed storage value.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class HtcDesire526DeviceDescriptor extends PhoneDeviceDescriptor
{
    public static final String VERIZON = "0PM310000";

    /**
     * Constructor
     *
     * @param descriptor the device descriptor
     * @param context    the context which the device will belong to
     */
    public HtcDesire526DeviceDescriptor(DeviceDescriptor descriptor, Context context)
    {
        super(descriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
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

        // AUDIO_LOUD is added only in this descriptor among those shown.
        addTestType(TestType.AUDIO_LOUD);

        // The carrier entry uses the VERIZON constant and carrier, not an unlocked variant.
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName()
    {
        return "Desire 526";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "HTC";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getModelNumber()
    {
        String modelNumber = "";
        try
        {
            // If the property read returns normally, its value is used as is, even when empty; the
            // initial "" matters only if this line is changed.
            modelNumber = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
        }
        catch (Exception e)
        {
            // Logs the exception at WARN before falling back, so a failed property read leaves a
            // trace; the HTC 10 and Desire 530 descriptors fall back silently.
            logger.log(Logger.Level.WARN, e);
            modelNumber = super.getModelNumber();
        }
        return modelNumber;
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
        return "htc_desire_526";
    }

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
        return 8;
    }

    @Override
    public boolean hasRemovableBattery()
    {
        // Only this descriptor in the document reports a removable battery.
        return true;
    }
}

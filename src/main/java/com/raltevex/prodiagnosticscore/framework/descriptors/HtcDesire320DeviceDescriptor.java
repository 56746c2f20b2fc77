/*
 * Describes a model whose model number is resolved from Build.MODEL. When the platform model name
 * matches DEVICE_NAME, the UNLOCKED string is returned; otherwise the base lookup is used. The
 * constructor adds a small test set and removes both light-sensor tests, keeping only the
 * proximity test. The getters report a navigation bar, skipped front-camera autofocus and a fixed
 * storage capacity.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class HtcDesire320DeviceDescriptor extends PhoneDeviceDescriptor
{
    public static final String UNLOCKED = "OPF1100";
    /**
     * Compared against Build.MODEL in getModelNumber; it is not the display name, which
     * getCommercialName returns without the manufacturer prefix.
     */
    public static final String DEVICE_NAME = "HTC Desire 320";
    /**
     * Constructor
     *
     * @param descriptor the device descriptor
     * @param context the context which the device will belong to
     */
    public HtcDesire320DeviceDescriptor(DeviceDescriptor descriptor, Context context)
    {
        super(descriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);

        // The removals come after the additions, so both light-related tests are absent even if
        // the base set included them; PROXIMITY_SENSOR stays in.
        removeTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        removeTestType(TestType.LIGHT_SENSOR);

        modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName()
    {
        return "Desire 320";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "HTC";
    }

    @Override
    public String getModelNumber()
    {
        // The case-insensitive match means a Build.MODEL of "htc desire 320" also returns
        // "OPF1100"; any other value, or null, goes to the superclass.
        if(DEVICE_NAME.equalsIgnoreCase(Build.MODEL))
        {
            return UNLOCKED;
        }
        return super.getModelNumber();
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return VolumeButtonsPosition.RIGHT;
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
        return "htc_desire_320";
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
        // Fixed value; this descriptor does not measure storage.
        return 4;
    }
}

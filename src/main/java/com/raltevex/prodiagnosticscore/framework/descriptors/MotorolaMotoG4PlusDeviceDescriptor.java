/*
 * Describes one phone model for the diagnostics framework. After the superclass constructor has
 * run, the constructor adds the model's storage, fingerprint, voice, sensor, radio and camera test
 * types and registers one unlocked, supported model number. The other overrides return fixed
 * hardware facts and identity strings. getModelNumber maps the build's model string to that
 * registered number before falling back to the inherited lookup. The baseband version is read from
 * a named system property, and the three software read locations return null.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class MotorolaMotoG4PlusDeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String UNLOCKED = "XT1641";
    /**
     * Not a model number itself: getModelNumber compares it against Build.MODEL, ignoring case,
     * and returns UNLOCKED when they match.
     */
    public static final String DEVICE_NAME = "Moto G (4)";

    public MotorolaMotoG4PlusDeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                              Context context)
    {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.FINGERPRINT);
        addTestType(TestType.VOICE_RECOGNITION);

        addTestType(TestType.ACCELEROMETER_SENSOR);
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

        modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED,
                ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasNavigationBar()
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
    public String getDeviceManufacturer()
    {
        return "Motorola";
    }

    @Override
    public String getCommercialName()
    {
        return "Moto G4 Plus";
    }

    @Override
    public String getModelNumber()
    {
        // Example: a device whose Build.MODEL is "moto g (4)" matches and reports XT1641. Any
        // other string defers to the superclass.
        if ( DEVICE_NAME.equalsIgnoreCase(Build.MODEL) ) {
            return UNLOCKED;
        }
        return super.getModelNumber();
    }

    @Override
    public String getPath()
    {
        return "motorola_moto_g4_plus";
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        // Null here, as for the build number and software version locations, means this descriptor
        // names no property to read these values from.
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

/*
 * Describes a single unlocked phone model. The constructor adds storage, second-microphone and SD
 * card tests to the set built by the superclass, along with a sensor group without gyroscope,
 * motion or pressure tests, NFC and other radios, and camera tests. It removes nothing and
 * registers one supported model number. The other overrides return constants for the navigation
 * bar, front camera autofocus, proximity threshold, identity strings, volume button side and read
 * locations.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class MotorolaMotoXPlayDeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String UNLOCKED = "XT1563";

    public MotorolaMotoXPlayDeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                             Context context)
    {
        super(deviceDescriptor, context);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.MICROPHONE_2);
        // Added unconditionally, with no model-number check like the one in the Moto G descriptor.
        addTestType(TestType.SD_CARD);

        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);

        addTestType(TestType.NFC);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);

        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        // This is the one model number, registered as unlocked and supported. getModelNumber is
        // not overridden, so the lookup is inherited.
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
        return "Moto X Play";
    }

    @Override
    public String getPath()
    {
        return "motorola_moto_x_play";
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        // Null for the software number, build number and software version alike, so only the
        // baseband has a read location.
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

/*
 * Describes a phone model registered under two model numbers that share one test set. After the
 * superclass has set up, the constructor removes the headset volume button test. It then adds
 * storage, second-microphone, a sensor group including pressure, NFC and other radios, and camera
 * tests, and marks both model numbers supported. The overrides return constant hardware facts and
 * identity strings. The baseband version is read from a named system property, and the other
 * software read locations are left null.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class MotorolaMotoX2DeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String ATT = "XT1097";
    public static final String USC = "XT1093";

    public MotorolaMotoX2DeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                          Context context)
    {
        super(deviceDescriptor, context);

        // Only this test is removed. Unlike the Moto G descriptor, OTG stays in whatever set the
        // superclass built.
        removeTestType(TestType.HEADSET_VOLUME_BUTTON);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.MICROPHONE_2);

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

        // Neither model number changes the test set. They are only registered with their carrier
        // and support status.
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.SUPPORTED));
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
        return "Moto X (2nd Gen)";
    }

    @Override
    public String getPath()
    {
        return "motorola_moto_x_2";
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        // Null here, as in the two methods below, supplies no property name for that value.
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

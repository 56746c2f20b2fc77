/*
 * Describes a phone model registered under five model numbers, all sharing one test set. After the
 * superclass constructor runs, the headset volume button test is removed, and storage,
 * second-microphone, sensor (including pressure), NFC, radio and camera tests are added. Four
 * model numbers are marked supported and the T-Mobile one in development. The remaining overrides
 * return constants: navigation bar present, front camera autofocus skipped and volume buttons on
 * the right. The baseband version is read from a named system property, and the other software
 * read locations are null.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class MotorolaMotoXDeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String ATT = "XT1058";
    public static final String TMOBILE = "XT1053";
    public static final String VERIZON = "XT1060";
    public static final String SPRINT = "XT1056";
    public static final String USC = "XT1055";

    public MotorolaMotoXDeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                         Context context)
    {
        super(deviceDescriptor, context);

        // This test is removed before the additions. None of the added types re-adds it, so it
        // stays out of the final set.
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

        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        // This is the only entry here not marked SUPPORTED. The other four numbers are registered
        // the same way, each with its own carrier.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                ModelSupport.IN_DEVELOPMENT));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON,
                ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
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
        // This is unconditional here, unlike the Moto G descriptor, which decides per model
        // number.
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
        return "Moto X";
    }

    @Override
    public String getPath()
    {
        return "motorola_moto_x";
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        // Null, like the build number and software version locations below, so no property is
        // named for these values.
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

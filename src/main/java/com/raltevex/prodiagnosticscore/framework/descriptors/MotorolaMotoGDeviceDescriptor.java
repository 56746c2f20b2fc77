/*
 * Describes a phone model sold under three model numbers, whose test set partly depends on which
 * number the device reports. After the superclass has built its state, the constructor drops the
 * headset-button and OTG tests and adds storage, second-microphone, sensor, radio and camera
 * tests. It then consults getModelNumber: for the USC number it skips the SD card test and removes
 * the SIM card test. skipFrontCameraAutoFocus makes the same check at call time, and the remaining
 * overrides return fixed values.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class MotorolaMotoGDeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String ATT = "XT1045";
    public static final String USC = "XT1031";
    public static final String USC_4G = "XT1042";

    public MotorolaMotoGDeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                         Context context)
    {
        super(deviceDescriptor, context);

        // These removals run after super, so they act on whatever set the base constructor built.
        removeTestType(TestType.HEADSET_VOLUME_BUTTON);
        removeTestType(TestType.OTG);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.MICROPHONE_2);
        // getModelNumber runs here before the three entries below are added to modelNumbers, so
        // those entries are not yet present when it is consulted. Example: a device reporting
        // XT1031 gets no SD card test and loses the SIM card test. XT1045 or XT1042 gets the SD
        // card test and keeps SIM.
        if ( !getModelNumber().equals(USC) ) {
            addTestType(TestType.SD_CARD);
        }

        if ( getModelNumber().equals(USC) ) {
            removeTestType(TestType.SIM_CARD);
        }

        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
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

        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(USC_4G, ModelNumber.Carriers.USC, ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasNavigationBar()
    {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus()
    {
        // This is the same USC check as in the constructor. It returns true only for XT1031, and
        // the other two numbers get the inherited answer.
        if ( getModelNumber().equals(USC) ) {
            return true;
        }
        return super.skipFrontCameraAutoFocus();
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
        return "Moto G";
    }

    @Override
    public String getPath()
    {
        return "motorola_moto_g";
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

/*
 * Describes a phone model with hardware keys, a softkey backlight and a removable battery. The
 * constructor runs the superclass constructor, adjusts the test list and registers one model
 * number whose carrier is UNKNOWN. Every other member returns a fixed answer: identity strings,
 * hardware flags, or system property keys for version fields.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class HtcSensation4GDeviceDescriptor extends PhoneDeviceDescriptor
{
    public HtcSensation4GDeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);

        // These registrations follow super(parent, context), so they build on the superclass
        // defaults.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.REMOVE_BACK_COVER);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.SEARCH_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        // Removal comes after super(), so it drops the MICROPHONE_1 registration the superclass
        // constructor may have made. The test type added on the next line takes its place.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.HTC_MICROPHONES_TEST);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // The commercial name string also serves as the model number, with carrier UNKNOWN.
        modelNumbers.add(new ModelNumber("HTC Sensation 4G", ModelNumber.Carriers.UNKNOWN, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "htc_sensation_4g";
    }

    @Override
    public String getCommercialName()
    {
        return "HTC Sensation 4G";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "HTC";
    }

    @Override
    public boolean hasRemovableBattery()
    {
        return true;
    }

    @Override
    public int getBackCameraSampleSize()
    {
        // Fixed value of 2 for the back camera, replacing the superclass answer.
        return 2;
    }

    @Override
    public boolean isSoftkeyBacklightControlledByLightSensor()
    {
        // Reported true, and it goes with the SOFTKEY_BACKLIGHT and LIGHT_SENSOR tests registered
        // in the constructor.
        return true;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null instead of a property key; build, baseband and software number each name a
        // system property below.
        return null;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.description";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return "ro.product.version";
    }
}

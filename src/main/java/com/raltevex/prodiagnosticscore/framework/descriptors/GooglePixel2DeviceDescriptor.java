/*
 * Describes one phone model to the diagnostics framework. The constructor starts from the base
 * phone descriptor's setup, then adds and removes test types and records one supported model
 * number. The overridden getters return fixed values: display name, manufacturer string, storage
 * path, volume-button side and battery capacity. They also name the Android system property keys
 * from which the build and baseband strings are read.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class GooglePixel2DeviceDescriptor extends PhoneDeviceDescriptor
{

    public static final String UNLOCKED = "Pixel 2";


    /**
     * Constructor
     *
     * @param descriptor the device descriptor
     * @param context    the context which the device will belong to
     */
    public GooglePixel2DeviceDescriptor(DeviceDescriptor descriptor, Context context)
    {
        // Java runs the base constructor first, so every add and remove call below edits the test
        // set PhoneDeviceDescriptor has already built.
        super(descriptor, context);

        addTestType(TestType.FIND_MY_MOBILE);

        addTestType(TestType.FINGERPRINT);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.VOICE_RECOGNITION);

        addTestType(TestType.MICROPHONE_1);
        addTestType(TestType.MICROPHONE_2);
        // The three headset test types are taken out while both microphone tests are added, so the
        // final set has microphone checks but no headset checks, whatever the base descriptor put
        // in.
        removeTestType(TestType.HEADSET);
        removeTestType(TestType.HEADSET_MEDIA_BUTTON);
        removeTestType(TestType.HEADSET_VOLUME_BUTTON);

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
        addTestType(TestType.FINGERPRINT);

        addTestType(TestType.OTG);

        addTestType(TestType.ACTIVE_EDGE_SENSOR);


        // Adds one entry to the inherited modelNumbers list, pairing the UNLOCKED string with the
        // unlocked carrier constant and the SUPPORTED status.
        modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName()
    {
        return "Pixel 2";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "Google";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        // The build number comes from the ro.build.display.id property; the software version and
        // software number getters below give null instead of a key.
        return "ro.build.display.id";
    }

    @Override
    public String getSoftwareVersionReadLocation()
    {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return "gsm.version.baseband";
    }

    @Override
    public String getPath()
    {
        return "google_pixel_2";
    }

    @Override
    public int getBatteryCapacity()
    {
        // A constant, not a value read from the hardware.
        return 2700;
    }
}

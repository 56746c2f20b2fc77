/*
 * Describes a model with a carrier-specific model number, stereo audio, three hardware buttons and
 * a green-only LED. The constructor adds tests to the base set and records the carrier model
 * number as supported. getModelNumber prefers the ro.aa.modelid system property, read through the
 * ProDiagnosticsCore singleton, and falls back to the base lookup if that read throws. The LED
 * getters work as a group: they require USB unplug, give green-specific instructions and a
 * one-colour list. The camera getters report dual flash and skip front-camera autofocus.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

import java.util.ArrayList;
import java.util.List;

public class Htc10DeviceDescriptor extends PhoneDeviceDescriptor
{
    /**
     * Model number string stored for the carrier entry; it is compared with nothing in this class.
     */
    public static final String TMOBILE = "2PS650000";

    /**
     * Constructor
     * @param descriptor the device descriptor
     * @param context the context which the device will belong to
     */
    public Htc10DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The stereo audio test is added first, after the base constructor has built the default
        // set.
        super(descriptor, context);

        // stereo audio test
        addTestType(TestType.AUDIO_STEREO);

        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.MICROPHONE_2_MANUAL);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);

        // Back, home and task manager button tests are included here, unlike the other descriptors
        // in this package.
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.TASK_MANAGER_BUTTON);

        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.GYROSCOPE_SENSOR);
        addTestType(TestType.MOTION_SENSORS);

        addTestType(TestType.NFC);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        addTestType(TestType.FINGERPRINT);

        addTestType(TestType.OTG);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getCommercialName()
    {
        return "HTC 10";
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

    /**
     * Reads ro.aa.modelid through the singleton's device properties. Whatever that call returns is
     * used, including an empty string; the base model number is used only when the call throws.
     */
    @Override
    public String getModelNumber() {
        String model = "";

        try
        {
            model = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
        }
        catch (Exception e)
        {
            // Any exception on the property path, including a failure to get the singleton, falls
            // back to the inherited lookup without logging.
            model = super.getModelNumber();
        }

        return model;
    }

    @Override
    public boolean doesLedRequiresUsbUnplug()
    {
        return true;
    }

    @Override
    public String getLedInstructions()
    {
        // Loads the green LED instruction text from app resources through the singleton's
        // application context; it matches the single colour returned by getLedColors.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_green);
    }

    @Override
    public List<Integer> getLedColors()
    {
        // A new list is built on each call, holding only Color.GREEN, so callers see exactly one
        // LED colour.
        List<Integer> colorList = new ArrayList<>();
        colorList.add(Color.GREEN);
        return colorList;
    }

    @Override
    public String getPath()
    {
        return "htc_10";
    }

    @Override
    public boolean isDualFlash()
    {
        // Reports two flash units for the flash test.
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus()
    {
        return true;
    }

}

/*
 * Describes one phone model to the diagnostics framework. The constructor first lets the
 * superclass constructor run, then registers the test types this handset supports and three
 * carrier model numbers. Most overrides return fixed hardware facts or system property keys. Only
 * getModelNumber and getLedInstructions do work at call time: one reads a system property and the
 * other a string resource, both through the ProDiagnosticsCore singleton.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class HtcOneM9DeviceDescriptor extends PhoneDeviceDescriptor
{
    /**
     * Model identifier strings, one per carrier, each registered in the constructor together with
     * its matching Carriers value.
     */
    public static final String ATT = "0PJA11000";
    public static final String TMOBILE = "0PJA12000";
    public static final String VERIZON = "0PJA30000";

    public HtcOneM9DeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);

        // Runs after super(parent, context), so these entries are added on top of whatever test
        // types the superclass constructor set up.
        addTestType(TestTypes.TestType.AUDIO_STEREO);
        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // All three carrier variants are registered as SUPPORTED.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasNavigationBar()
    {
        return true;
    }

    @Override
    public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getPath() {
        return "htc_one_m9";
    }

    @Override
    public String getCommercialName()
    {
        return "HTC One M9";
    }

    @Override
    public String getModelNumber()
    {
        try {
            // Reads the model id from the ro.aa.modelid system property and passes this
            // descriptor's logger. Any exception from the singleton or the lookup falls back to
            // the superclass value. A null or empty result that throws nothing is returned
            // unchanged.
            return ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.aa.modelid", logger);
        }
        catch (Exception ex) {
            return super.getModelNumber();
        }
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "HTC";
    }

    @Override
    public boolean isDualFlash()
    {
        return true;
    }

    @Override
    public boolean doesLedRequiresUsbUnplug()
    {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus()
    {
        return true;
    }

    @Override
    public List<Integer> getLedColors()
    {
        // A new list is built on each call and holds only green, so a caller that changes it does
        // not affect other callers.
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.GREEN);
        return colors;
    }

    @Override
    public String getLedInstructions()
    {
        // The text is resolved at call time from the application context held by
        // ProDiagnosticsCore, and it matches the single green entry in getLedColors.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_green);
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null instead of a property key, while the three methods below name the system
        // properties used for build, baseband and software number.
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

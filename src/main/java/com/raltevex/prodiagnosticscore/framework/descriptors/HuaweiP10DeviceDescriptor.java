/*
 * Describes a phone model with a fingerprint reader, a dual back camera and the headset jack at
 * the bottom. The constructor builds the test list on top of the superclass defaults and registers
 * a single unlocked model number. The fingerprint test uses two overrides together:
 * getFingerprintSettingsIntent opens the general settings screen, and
 * getDescriptionOfPathToFingerprintSettings supplies the instruction text for reaching the
 * fingerprint page from there. The other members return fixed flags, names or property keys.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.content.Intent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.Arrays;
import java.util.List;

public class HuaweiP10DeviceDescriptor extends PhoneDeviceDescriptor
{
    /**
     * The only model identifier, registered with the UNLOCKED carrier value in the constructor.
     */
    public static final String CHINA = "VTR-AL00";

    public HuaweiP10DeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);

        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.MICROPHONE_2);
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
        // The second back camera test goes with hasDualPrimaryModeCamera returning true.
        addTestType(TestTypes.TestType.BACK_CAMERA_2);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        modelNumbers.add(new ModelNumber(CHINA, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null instead of a key; only build number and baseband name system properties
        // here.
        return null;
    }

    @Override
    public Intent getFingerprintSettingsIntent() {
        // Opens the top-level system Settings screen rather than a fingerprint page, so the user
        // relies on the steps from getDescriptionOfPathToFingerprintSettings.
        return new Intent(android.provider.Settings.ACTION_SETTINGS);
    }

    @Override
    public List<Integer> getDescriptionOfPathToFingerprintSettings() {
        // Arrays.asList yields a fixed-size list holding one string resource id, so callers cannot
        // add to it.
        return Arrays.asList(R.string.fingerprint_reader_test_instructions_huawei_fingerprint);
    }

    @Override
    public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean hasDualPrimaryModeCamera()
    {
        return true;
    }

    @Override
    public DeviceDescriptor.HeadsetPosition getHeadsetPosition()
    {
        return DeviceDescriptor.HeadsetPosition.BOTTOM;
    }

    @Override
    public String getBackButtonTestSpecialInstruction()
    {
        // Resolved from the application context at call time, it gives extra guidance for the
        // BACK_BUTTON test registered in the constructor.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.back_button_test_huawei_instruction);
    }

    @Override
    public String getPath() {
        return "huawei_p10";
    }

    @Override
    public String getCommercialName()
    {
        return "P10";
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "Huawei";
    }

    @Override
    public boolean doesLedRequiresUsbUnplug()
    {
        return true;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        // The build number is read from ro.build.display.id, not ro.build.description.
        return "ro.build.display.id";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }
}

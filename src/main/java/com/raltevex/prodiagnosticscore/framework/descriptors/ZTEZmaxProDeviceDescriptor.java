/*
 * Gives the diagnostics framework fixed data for one phone model, registered as Z981 under
 * Carriers.METROPCS. The constructor adds tests to the set inherited from PhoneDeviceDescriptor,
 * including button and fingerprint tests. The overrides return constants only: this class reads no
 * string resources and defines no LED colours, so the base class values apply for those.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class ZTEZmaxProDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model number registered in the constructor under Carriers.METROPCS.
     */
    public static final String METROPCS = "Z981";

    public ZTEZmaxProDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        // The three navigation button tests come first, followed by the fingerprint test, which
        // only this descriptor adds.
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.FINGERPRINT);
        // The first plain microphone test is replaced by loopback tests for both microphones, and
        // getSecondaryMicrophoneLoopbackOnParameters supplies the parameters for the second one.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // This is the only model entry: Z981 under Carriers.METROPCS, marked SUPPORTED.
        this.modelNumbers.add(new ModelNumber(METROPCS,  ModelNumber.Carriers.METROPCS, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // No location is given for the software version or software number. Only the baseband and
        // build number keys below are set.
        return null;
    }

    @Override
    public String getPath() {
        return "zte_zmax_pro";
    }

    @Override
    public String getCommercialName() {
        return "Zmax Pro";
    }

    @Override
    public String getDeviceManufacturer() {
        return "ZTE";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "ro.build.baseband_version";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public int getBatteryCapacity() {
        return 3400;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // Only this descriptor overrides the volume button position, placing the buttons on the
        // RIGHT.
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public int getPort() {
        return 15001;
    }

    @Override
    public boolean requireCameraPermissionOnStartup() {
        // Only this descriptor sets requireCameraPermissionOnStartup to true.
        return true;
    }

    @Override
    public String getSecondaryMicrophoneLoopbackOnParameters() {
        // Key=value string for turning on loopback on the secondary microphone, the same value
        // used in ZTEAvidTrioDeviceDescriptor and ZTEZingerDeviceDescriptor.
        return "LoopBack=auxMICtest_on";
    }
}

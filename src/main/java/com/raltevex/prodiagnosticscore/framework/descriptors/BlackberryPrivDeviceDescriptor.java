/*
 * Describes one phone model for the diagnostics framework. The constructor adds test types on top
 * of those set up by the parent descriptor and registers two carrier model numbers as supported.
 * The overrides give the model's path key, names, on-screen navigation keys, right-side volume
 * buttons and the system properties that hold its baseband and build number. The software version
 * and number have no read location and return null.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the BlackBerry Priv, an Android phone with wireless charging and on-screen
 * navigation keys.
 */
public class BlackberryPrivDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model numbers this descriptor covers; each is registered with its carrier at the end of the
     * constructor.
     */
    public static final String ATT = "STV100-1";
    public static final String VERIZON = "STV100-2";

    public BlackberryPrivDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        // Runs after the parent constructor, so these types extend its list; wireless charging,
        // LED, NFC, gyroscope and the second microphone with loopback appear only here among this
        // package's descriptors.
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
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

        // Both carrier variants are SUPPORTED and share one test list.
        this.modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.SUPPORTED));
        this.modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "blackberry_priv";
    }

    @Override
    public String getCommercialName() {
        return "Priv";
    }

    @Override
    public String getDeviceManufacturer() {
        return "BlackBerry";
    }

    @Override
    public boolean hasNavigationBar() {
        // True marks on-screen navigation keys, as the class description says.
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Returns true for this model, so the front camera's autofocus step is skipped.
        return true;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Null for both software reads; only the baseband and build number come from system
        // properties.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // Standard Android system properties: gsm.version.baseband holds the radio firmware
        // version and ro.build.display.id the build's display ID.
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }
}

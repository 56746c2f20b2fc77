/*
 * Describes one phone model, sold under two carrier model numbers, to the diagnostics framework.
 * The constructor takes the base descriptor's test set, swaps the plain microphone test for two
 * loopback tests and adds storage, sensor, radio and camera tests. It then registers both model
 * strings as supported. The overrides return fixed identity strings, system property keys and
 * hardware flags that callers use when running and configuring tests.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgK10DeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String METROPCS = "LGMS428";
    public static final String TMOBILE = "LG-K428";

    public LgK10DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The base constructor has already filled the test set, so the removal below acts on it;
        // the braces only group the statements.
        super(descriptor, context); {
        addTestType(INTERNAL_STORAGE);
        // Removing MICROPHONE_1 before adding the loopback tests leaves only the loopback variants
        // for the first microphone.
        removeTestType(MICROPHONE_1);
        addTestType(MICROPHONE_1_LOOPBACK);

        addTestType(MICROPHONE_2_LOOPBACK);
        addTestType(SD_CARD);
        addTestType(ACCELEROMETER_SENSOR);
        addTestType(ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(MAGNETOMETER_SENSOR);
        addTestType(LIGHT_SENSOR);
        addTestType(PROXIMITY_SENSOR);
        addTestType(PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(NFC);
        addTestType(WIFI);
        addTestType(BLUETOOTH);
        addTestType(CONNECTIVITY);
        addTestType(BACK_CAMERA);
        addTestType(FRONT_CAMERA);
        addTestType(FLASH);

        // Registers both the METROPCS and TMOBILE strings, each as supported under its own carrier
        // constant.
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "K10";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_k10";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return "ro.lge.swversion";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null: no property key is given for the software number on this model.
        return null;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus(){
        return true;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert(){
        // Returns true, so the framework is told this model needs a restart after a SIM card is
        // inserted.
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.BACK;
    }
}

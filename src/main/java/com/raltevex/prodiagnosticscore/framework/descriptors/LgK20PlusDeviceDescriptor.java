/*
 * Describes one phone model to the diagnostics framework, with a single carrier model number. The
 * constructor starts from the base descriptor's test set and replaces the plain microphone test
 * with loopback tests. It also adds sensors, radios, cameras, fingerprint, back-cover and OTG
 * tests, then registers the model string. The overrides return fixed identity strings, system
 * property keys and hardware flags.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgK20PlusDeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String TMOBILE = "LG-TP260";

    public LgK20PlusDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // Runs after the base constructor, so the MICROPHONE_1 removal below acts on the set the
        // base registered; the braces only group the statements.
        super(descriptor, context); {
        addTestType(INTERNAL_STORAGE);
        // Drops the plain first-microphone test so that only its loopback form, added next,
        // remains.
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
        addTestType(WIFI);
        addTestType(BLUETOOTH);
        addTestType(CONNECTIVITY);

        addTestType(BACK_CAMERA);
        addTestType(FRONT_CAMERA);
        addTestType(FLASH);
        addTestType(FINGERPRINT);
        addTestType(REMOVE_BACK_COVER);
        addTestType(OTG);

        // Adds TMOBILE to the inherited modelNumbers list as a supported entry under its carrier
        // constant.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "K20 Plus";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_k20_plus";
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
        // Returns null, so callers get no property key for the software number.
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
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // This descriptor reports LEFT, whereas most phone descriptors in this package report
        // BACK.
        return VolumeButtonsPosition.LEFT;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert(){
        return true;
    }
}

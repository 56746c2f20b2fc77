/*
 * Describes one tablet model to the diagnostics framework. The constructor starts from the base
 * descriptor's test set, adds this model's test types and records its model number string with a
 * carrier and support status. The overrides return fixed identity strings, system property keys
 * and hardware traits. Callers read these getters, and ask isTestSupported, to decide which tests
 * apply and where version data is read from.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.tests.ReceiverSpeakerTest;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgGPadX80DeviceDescriptor extends TabletDeviceDescriptor {
    public static final String TMOBILE = "LG-V521";

    public LgGPadX80DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The base constructor runs first, so every addTestType call here builds on the set the
        // base has already registered; the extra braces only group the statements.
        super(descriptor, context); {
            addTestType(INFRARED);
            addTestType(INTERNAL_STORAGE);
            addTestType(SD_CARD);
            addTestType(ACCELEROMETER_SENSOR);
            addTestType(ACCELEROMETER_MAGNETOMETER_SENSOR);
            addTestType(MAGNETOMETER_SENSOR);
            addTestType(WIFI);
            addTestType(BLUETOOTH);
            addTestType(CONNECTIVITY);
            addTestType(BACK_CAMERA);
            addTestType(FRONT_CAMERA);

            // Appends the TMOBILE string to the inherited modelNumbers list as a supported entry
            // under its carrier constant.
            modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "G Pad X 8.0";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_g_pad_x_8_0";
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
        // No property key is given for the software number on this model, so callers receive null
        // and must handle it.
        return null;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean useLgQuickRemoteApp() {
        return true;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert() {
        return true;
    }

    @Override
    public int getBatteryCapacity() {
        return 4200;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean isTestSupported(Test test) {
        // A ReceiverSpeakerTest is rejected before the base is consulted, even if the base would
        // accept it; every other test gets whatever super.isTestSupported decides.
        if(test instanceof ReceiverSpeakerTest) return false;
        return super.isTestSupported(test);
    }
}

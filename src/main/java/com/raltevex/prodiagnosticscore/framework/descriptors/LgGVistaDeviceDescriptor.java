/*
 * Describes one phone model, sold under a single carrier model number, to the diagnostics
 * framework. The constructor builds on the base test set: it swaps the plain microphone test for
 * loopback tests and adds sensors, radios, cameras and the back-cover test. The LED overrides pair
 * red instructions with a red-only color list. The other getters give property keys, hardware
 * traits and two USB-related settings.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;

import java.util.ArrayList;
import java.util.List;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgGVistaDeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String ATT = "LG-D631";

    public LgGVistaDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // Runs after the base constructor so that removals such as MICROPHONE_1 apply to the set
        // the base registered; the braces only group these statements.
        super(descriptor, context); {
        addTestType(INFRARED);
        addTestType(INTERNAL_STORAGE);

        addTestType(LED);
        // Replaces the plain MICROPHONE_1 test with the loopback variants added below.
        removeTestType(MICROPHONE_1);

        addTestType(MICROPHONE_1_LOOPBACK);
        addTestType(NFC);
        addTestType(REMOVE_BACK_COVER);
        addTestType(SD_CARD);

        addTestType(MICROPHONE_2_LOOPBACK);
        addTestType(ACCELEROMETER_SENSOR);
        addTestType(ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(MAGNETOMETER_SENSOR);
        addTestType(PROXIMITY_SENSOR);
        addTestType(NFC);
        addTestType(WIFI);
        addTestType(BLUETOOTH);
        addTestType(CONNECTIVITY);
        addTestType(BACK_CAMERA);
        addTestType(FRONT_CAMERA);
        addTestType(FLASH);

        // Registers the ATT string as the only supported model number, under its carrier constant.
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "G Vista";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_g_vista";
    }

    @Override
    public String getLedInstructions() {
        // Fetches the red-LED instruction text through the ProDiagnosticsCore singleton's
        // application context, which must exist when this runs.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red);
    }

    @Override
    public List<Integer> getLedColors() {
        // A fresh list per call, containing only Color.RED so it agrees with the red instructions;
        // changes by a caller do not carry over to later calls.
        List<Integer> ledColors = new ArrayList<>();
        ledColors.add(Color.RED);
        return ledColors;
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
        // Returns null, so no software-number property is read for this model.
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
    public boolean doesNfcRequiresBackCover() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus(){
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.BACK;
    }

    @Override
    public int getUsbMaximumRefreshTime() {
        // Returns the fixed value 1000 as the USB maximum refresh time; the unit is whatever the
        // reader of this value uses.
        return 1000;
    }

    @Override
    public boolean verifyUsbStateIntent() {
        // Returns true, so USB state intents are to be verified on this model.
        return true;
    }
}

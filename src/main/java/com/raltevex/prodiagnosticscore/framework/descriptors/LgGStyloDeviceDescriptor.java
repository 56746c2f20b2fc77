/*
 * Describes one phone model with two carrier model numbers to the diagnostics framework. The
 * constructor adjusts the inherited test set and replaces the single-microphone test with loopback
 * tests. It then registers both model strings. The LED overrides pair instructions for a red light
 * with a color list holding only red, so the LED test prompts for and expects the same color. The
 * other overrides supply identity strings, system property keys and hardware flags such as a
 * removable battery and rear volume buttons.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;

import java.util.ArrayList;
import java.util.List;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgGStyloDeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String TMOBILE = "LG-H631";

    public static final String METROPCS = "LGMS631";

    public LgGStyloDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // Runs after the base constructor, so removeTestType below can act on test types the base
        // registered; the braces only group the statements.
        super(descriptor, context); {
        addTestType(INTERNAL_STORAGE);

        addTestType(LED);
        // Drops the plain MICROPHONE_1 test; the two loopback microphone tests added next take its
        // place.
        removeTestType(MICROPHONE_1);

        addTestType(MICROPHONE_1_LOOPBACK);
        addTestType(MICROPHONE_2_LOOPBACK);

        addTestType(SD_CARD);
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

        // Both carrier strings are registered as supported, so this one descriptor answers for two
        // model numbers.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "G Stylo";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_g_stylo";
    }

    @Override
    public String getLedInstructions() {
        // Looks up the red-LED instructions through the ProDiagnosticsCore singleton's application
        // context rather than the constructor's Context. That singleton must be available whenever
        // this is called.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red);
    }
    @Override
    public List<Integer> getLedColors() {
        // Builds a new one-element list on every call, holding only Color.RED to match the red
        // instructions. A caller that changes the list does not affect later calls.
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
        // Returns null: this model has no property key for a software number.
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
}

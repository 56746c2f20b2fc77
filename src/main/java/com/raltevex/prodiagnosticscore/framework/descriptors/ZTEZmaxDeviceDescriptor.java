/*
 * Gives the diagnostics framework fixed data for one phone model, registered as Z970. The
 * constructor adds a broad set of tests to the set inherited from PhoneDeviceDescriptor. The
 * overrides return constants or a string resource. getAudioMode is the one method in these
 * descriptors that branches on the platform API level at run time.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class ZTEZmaxDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model number registered in the constructor under Carriers.TMOBILE.
     */
    public static final String TMOBILE = "Z970";

    public ZTEZmaxDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        // The first plain microphone test is replaced by loopback tests for both microphones. This
        // class does not override getSecondaryMicrophoneLoopbackOnParameters, so the base class
        // value applies.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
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
        // Front camera and flash are both kept. skipFrontCameraAutoFocus below returns true for
        // this model.
        addTestType(TestTypes.TestType.FLASH);

        // This is the only model entry: Z970 under Carriers.TMOBILE, marked SUPPORTED.
        this.modelNumbers.add(new ModelNumber(TMOBILE,  ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getPath() {
        return "zte_zmax";
    }

    @Override
    public String getCommercialName() {
        return "Zmax";
    }

    @Override
    public String getDeviceManufacturer() {
        return "ZTE";
    }

    @Override
    public String getLedInstructions() {
        // The resource is read through the ProDiagnosticsCore singleton's application context, not
        // the constructor's Context.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red_orange_green);
    }

    @Override
    public List<Integer> getLedColors() {
        List<Integer> colors = new ArrayList<Integer>();
        // Opaque ARGB red, yellow and green, in that order, matching the three-colour instruction
        // string.
        colors.add(0xFFFF0000);
        colors.add(0xFFFFFF00);
        colors.add(0xFF00FF00);
        return colors;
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
    public boolean skipFrontCameraAutoFocus() {
        // Returns true, as ZTEAvidTrioDeviceDescriptor also does.
        return true;
    }

    @Override
    public boolean doesLedRequiresUsbUnplug() {
        // Only this descriptor overrides doesLedRequiresUsbUnplug, and it returns true.
        return true;
    }

    @Override
    public int getAudioMode() {
        // API level 19 and above gets a fixed mode. For example, on level 21 the result is
        // AudioManager.MODE_NORMAL, and on level 18 the result comes from PhoneDeviceDescriptor.
        if(Build.VERSION.SDK_INT >= 19) {
            return AudioManager.MODE_NORMAL;
        } else {
            // Otherwise, just take the default value.
            return super.getAudioMode();
        }
    }
}

/*
 * Describes the Alcatel One Touch Idol 3 phone, a single unlocked variant, to the diagnostics
 * framework. The constructor first lets PhoneDeviceDescriptor initialise, then adjusts the test
 * list, adding gyroscope and GPS among others, and registers the 6045I model number. The remaining
 * overrides return fixed identity strings, system property keys for version info, the main
 * microphone source, button layout, battery capacity and LED settings.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.PowerButtonPosition;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchIdol3DeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Model number of the unlocked variant, registered with Carriers.UNLOCKED in the constructor.
     */
    public static final String UNLOCKED = "6045I";

    public AlcatelOneTouchIdol3DeviceDescriptor(DeviceDescriptor fallbackDescriptor, Context context) {
        super(fallbackDescriptor, context);

        // Changes follow super(...), so they act on the tests the parent constructor set up;
        // HEADSET_VOLUME_BUTTON is the only one removed.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        // Uses MICROPHONE_2 rather than the MICROPHONE_2_MANUAL type that the Fierce XL descriptor
        // adds.
        addTestType(TestTypes.TestType.MICROPHONE_2);
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.GPS);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceBrand() {
        return "Alcatel";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Alcatel";
    }

    @Override
    public String getCommercialName() {
        return "One Touch Idol 3";
    }

    @Override
    public String getPath() {
        return "alcatel_one_touch_idol_3";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The build number comes from ro.build.display.id, the standard Android build display
        // property, not from a ro.def key as in the other Alcatel descriptors.
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    /**
     * Null here means no property key is given for the software number or version.
     */
    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public RecordSource getMainMicrophoneRecordSource() {
        // The main microphone records through MediaRecorder.AudioSource.CAMCORDER, and a new
        // RecordSource is built on each call.
        return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getLedInstructions() {
        // Resolved through the ProDiagnosticsCore singleton's context, so the singleton must exist
        // when this runs.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public List<Integer> getLedColors() {
        // A fresh one-element list each call, holding only white.
        List<Integer> result = new ArrayList<>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public PowerButtonPosition getPowerButtonPosition() {
        // Reports the power button at the top of the left side.
        return PowerButtonPosition.LEFT_SIDE_TOP;
    }

    @Override
    public int getBatteryCapacity() {
        // Returns a fixed capacity of 2000 in place of the inherited value.
        return 2000;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Front camera autofocus is skipped; the back camera keeps the inherited behaviour, since
        // skipBackCameraAutoFocus is not overridden.
        return true;
    }

}

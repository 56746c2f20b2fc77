/*
 * Describes the Alcatel One Touch POP Astro phone, model 5042T for T-Mobile, on top of
 * PhoneDeviceDescriptor. The constructor adds hardware button, softkey backlight, LED, sensor,
 * radio and camera tests to the inherited list and drops the headset volume button test. Overrides
 * then report a removable battery, an SD card mount point refresh and a voice-communication source
 * for the second microphone. They also supply identity strings, property keys and white-only LED
 * settings.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchPOPAstroDeviceDescriptor extends PhoneDeviceDescriptor {

    public AlcatelOneTouchPOPAstroDeviceDescriptor(DeviceDescriptor fallbackDescriptor, Context context) {
        super(fallbackDescriptor, context);

        // These run after super(...), so they act on the tests the parent constructor already
        // registered.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        // Adds a MENU_BUTTON test, where the Fierce XL adds TASK_MANAGER_BUTTON.
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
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

        // The model number is written inline here rather than held in a constant, and it is tagged
        // with the TMOBILE carrier.
        modelNumbers.add(new ModelNumber("5042T", ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean refreshSdCardMountPoint() {
        return true;
    }

    @Override
    public RecordSource getSecondaryMicrophoneRecordSource() {
        // The secondary microphone records through MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        // the main microphone source keeps the inherited value.
        return new RecordSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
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
        return "One Touch POP Astro";
    }

    @Override
    public String getPath() {
        return "alcatel_one_touch_pop_astro";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The build number is read from ro.custom.model.number, a different key from the other
        // Alcatel descriptors; the baseband uses gsm.version.baseband.
        return "ro.custom.model.number";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getLedInstructions() {
        // Resolved through the ProDiagnosticsCore singleton's application context, so the
        // singleton must exist when this is called.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public List<Integer> getLedColors() {
        // A new one-element list, holding only white, is built on every call.
        List<Integer> result = new ArrayList<>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresButtonPress() {
        return true;
    }

}

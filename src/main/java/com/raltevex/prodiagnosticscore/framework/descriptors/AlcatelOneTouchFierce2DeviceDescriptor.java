/*
 * Describes the Alcatel One Touch Fierce 2 phone to the diagnostics framework. The constructor
 * adds button, sensor, radio, storage, camera and flash tests, drops the headset volume button
 * test, and registers model 7040T for T-Mobile. The overrides are fixed answers: a battery
 * capacity, a white-only LED with matching instructions, the button side, system property keys, a
 * removable battery flag, and two camera and microphone tweaks. No override reads Build.MODEL, so
 * the model number comes from the parent class.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchFierce2DeviceDescriptor extends PhoneDeviceDescriptor {
    public AlcatelOneTouchFierce2DeviceDescriptor(DeviceDescriptor _genericDescriptor,
            Context appContext) {
        // Runs before the add and remove calls, which change the set the parent constructor
        // prepared.
        super(_genericDescriptor, appContext);

        // Add tests
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SD_CARD_REMOVE_MANUAL);
        addTestType(TestType.MICROPHONE_2);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.MENU_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        // Tests to remove
        removeTestType(TestType.HEADSET_VOLUME_BUTTON);

        // Add supported variants
        modelNumbers.add(new ModelNumber("7040T", ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public int getBatteryCapacity() {
        // A fixed capacity for this model, returned in place of any value the parent would supply;
        // it is not measured from the battery.
        return 2000;
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new list each time with white as its only colour, which matches the white
        // instructions string below.
        List<Integer> result = new ArrayList<Integer>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public String getLedInstructions() {
        // Needs the ProDiagnosticsCore singleton to be initialised, since its application context
        // is used to load the resource.
        Context appContext = ProDiagnosticsCore.getInstance().getApplicationContext();
        return appContext.getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The build number comes from the display build id property.
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "One Touch Fierce 2";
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
    public String getPath() {
        return "alcatel_one_touch_fierce_2";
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
    public RecordSource getMainMicrophoneRecordSource() {
        // Records the main microphone through Android's CAMCORDER audio source, the one tuned for
        // video recording, instead of the parent's choice.
        return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Lets the front camera test skip autofocus on this model; the back camera keeps the
        // parent's behaviour.
        return true;
    }
}

/*
 * Describes the Alcatel One Touch Evolve 2 phone to the diagnostics framework. The constructor
 * widens the inherited test set with buttons, sensors, radios, storage and cameras, drops the
 * headset volume button test, and registers model 4037T for T-Mobile. Most overrides return fixed
 * answers. getModelNumber checks Build.MODEL before deferring to the parent, and
 * getLedInstructions reads a string resource through the ProDiagnosticsCore singleton.
 * getLedColors and getLedInstructions agree on a white-only LED, so a change to one should be
 * matched in the other.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchEvolve2DeviceDescriptor extends PhoneDeviceDescriptor {
    public AlcatelOneTouchEvolve2DeviceDescriptor(DeviceDescriptor _genericDescriptor,
            Context appContext) {
        // The parent constructor runs first, then the add and remove calls below adjust the set it
        // built; moving these calls above super is not allowed in Java.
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

        // Tests to remove
        removeTestType(TestType.HEADSET_VOLUME_BUTTON);

        // Add supported variants
        modelNumbers.add(new ModelNumber("4037T", ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new list on each call holding only white, so a caller can change the list
        // without affecting later calls.
        List<Integer> result = new ArrayList<Integer>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public String getLedInstructions() {
        // Takes the context from the ProDiagnosticsCore singleton rather than the constructor's
        // appContext, so the singleton must already be set up when this is called.
        Context appContext = ProDiagnosticsCore.getInstance().getApplicationContext();
        return appContext.getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getModelNumber() {
        // Case is ignored, so a Build.MODEL of "Alcatel One Touch 4037T" returns "4037T". Any
        // other value, including null, falls through to the parent's result, because
        // equalsIgnoreCase is called on the literal.
        if ("ALCATEL ONE TOUCH 4037T".equalsIgnoreCase(Build.MODEL)) {
            return "4037T";
        }

        return super.getModelNumber();
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresButtonPress() {
        return true;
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
        // The build number is read from this system property key instead of the
        // ro.build.display.id key used by the Evolve and Fierce descriptors.
        return "ro.custom.model.number";
    }

    @Override
    public String getCommercialName() {
        return "One Touch Evolve 2";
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
        return "alcatel_one_touch_evolve_2";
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
    public boolean skipBackCameraAutoFocus() {
        // Lets the back camera test run without waiting for autofocus on this device.
        return true;
    }
}

/*
 * Describes the Alcatel One Touch Evolve phone to the diagnostics framework. The constructor adds
 * button, sensor, radio, storage and camera tests, drops the headset media button test, and
 * registers model 5020T for T-Mobile. Unlike the Evolve 2, it adds a task manager button test
 * instead of a menu button test, and it reports its SD card mount point from a system property.
 * getModelNumber maps one exact Build.MODEL string and otherwise defers to the parent.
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

public class AlcatelOneTouchEvolveDeviceDescriptor extends PhoneDeviceDescriptor {
    public AlcatelOneTouchEvolveDeviceDescriptor(DeviceDescriptor _genericDescriptor,
            Context appContext) {
        // Must come first; the add and remove calls below then edit the test set built by the
        // parent.
        super(_genericDescriptor, appContext);

        // Add tests
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SD_CARD_REMOVE_MANUAL);
        addTestType(TestType.MICROPHONE_2);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.TASK_MANAGER_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);

        // Tests to remove
        removeTestType(TestType.HEADSET_MEDIA_BUTTON);

        // Add supported variants
        modelNumbers.add(new ModelNumber("5020T", ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new single-entry list on each call, so callers can change it without changing
        // what later calls get.
        List<Integer> result = new ArrayList<Integer>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public String getLedInstructions() {
        // Depends on ProDiagnosticsCore being initialised, since the context comes from its
        // singleton rather than from the constructor argument.
        Context appContext = ProDiagnosticsCore.getInstance().getApplicationContext();
        return appContext.getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public String getSdCardMountPoint() {
        // Reads the system property "external_sd_path" through the core's device properties,
        // passing the inherited logger. Whatever that lookup returns is passed back unchanged,
        // with no fallback path here.
        return ProDiagnosticsCore.getInstance().getDeviceProperties()
                .getSystemProperty("external_sd_path", logger);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getModelNumber() {
        // Case is ignored: "alcatel one touch 5020t" also returns "5020T". A null or different
        // Build.MODEL gives the parent's answer instead.
        if ("ALCATEL ONE TOUCH 5020T".equalsIgnoreCase(Build.MODEL)) {
            return "5020T";
        }

        return super.getModelNumber();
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
        // The standard Android display build id property holds this device's build number.
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "One Touch Evolve";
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
        return "alcatel_one_touch_evolve";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }
}

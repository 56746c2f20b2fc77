/*
 * Describes the Alcatel One Touch Fierce 4 phone to the diagnostics framework. The constructor
 * adds button, sensor, radio, storage, camera and flash tests and registers the 5056W model for
 * T-Mobile. It removes no inherited tests, unlike the other Alcatel phone descriptors. The
 * overrides are fixed values: battery capacity, a white-only LED with matching text, button side,
 * connector position, softkey backlight handling, property keys and a front camera autofocus skip.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;
import com.raltevex.prodiagnosticscore.utils.ConnectorLocation;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchFierce4DeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Public so other code can compare against this model number; the constructor registers it as
     * the sole supported variant.
     */
    public static final String TMOBILE = "5056W";

    public AlcatelOneTouchFierce4DeviceDescriptor(DeviceDescriptor _genericDescriptor,
            Context appContext) {
        // The parent constructor must finish first so the add calls below can edit its test set.
        super(_genericDescriptor, appContext);

        // Add tests
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SD_CARD_REMOVE_MANUAL);
        // Uses the manual second-microphone test where the other Alcatel phone descriptors add
        // MICROPHONE_2.
        addTestType(TestType.MICROPHONE_2_MANUAL);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.TASK_MANAGER_BUTTON);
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

        // Add supported variants
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public int getBatteryCapacity() {
        // A fixed capacity figure for this model, replacing any value from the parent.
        return 2500;
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new list per call, holding only white.
        List<Integer> result = new ArrayList<Integer>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public String getLedInstructions() {
        Context appContext = ProDiagnosticsCore.getInstance().getApplicationContext();
        // The context comes from the ProDiagnosticsCore singleton, which must be initialised
        // before this is called.
        return appContext.getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public ConnectorLocation getConnectorLocation() {
        // Places the connector at the bottom left, overriding the parent's default.
        return ConnectorLocation.LEFT_BOTTOM;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresButtonPress() {
        // The softkey backlight test on this model needs a button press.
        return true;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The build number is read from this system property key, not the display build id used by
        // the other Fierce descriptors.
        return "ro.def.software.version";
    }

    @Override
    public String getCommercialName() {
        return "One Touch Fierce 4";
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
        return "alcatel_one_touch_fierce_4";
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
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }
}

/*
 * Describes the Alcatel One Touch Fierce XL phone to the diagnostics framework. The constructor
 * lets PhoneDeviceDescriptor initialise with the fallback descriptor and context, then adjusts the
 * test list and registers two carrier model numbers. The overrides supply fixed identity strings,
 * system property keys for version info, and flags for the LED and softkey backlight tests. Each
 * override returns a constant, null, or a value built on each call, so the class keeps no state
 * beyond what the constructor sets.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchFierceXLDeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Model number strings for the two carrier variants; the constructor pairs each one with its
     * carrier when it adds it to modelNumbers.
     */
    public static final String METROPCS = "5054N";
    public static final String TMOBILE = "5054W";

    public AlcatelOneTouchFierceXLDeviceDescriptor(DeviceDescriptor fallbackDescriptor, Context context) {
        super(fallbackDescriptor, context);

        // These changes run after super(...), so the additions and the single removal act on
        // whatever tests the parent constructor already registered.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        // Drops the headset volume button test; it is the only removal in this constructor.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // Both variants are marked SUPPORTED, and modelNumbers is the inherited list, so these
        // entries are added to it rather than replacing it.
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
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
        return "One Touch Fierce XL";
    }

    @Override
    public String getPath() {
        return "alcatel_one_touch_fierce_xl";
    }

    /**
     * Name of the system property read for the build number; baseband comes from the standard
     * gsm.version.baseband property.
     */
    @Override
    public String getBuildNumberReadLocation() {
        return "ro.def.software.version";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    /**
     * Both software read locations return null, so no property key is given for the software
     * number or version on this model.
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
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getLedInstructions() {
        // Looks up the white-LED instruction text through the ProDiagnosticsCore singleton's
        // application context, not the Context given to the constructor, so the singleton must
        // exist when this is called.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new one-element list on every call, so a caller that changes it does not affect
        // later calls.
        List<Integer> result = new ArrayList<>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresButtonPress() {
        return true;
    }

    @Override
    public int getLedOffMS() {
        return 0;
    }

    @Override
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public boolean doesLedRequiresUsbUnplug() {
        return true;
    }
}

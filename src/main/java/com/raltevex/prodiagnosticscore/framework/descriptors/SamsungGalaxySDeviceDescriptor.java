/*
 * Describes the Galaxy S phone for the diagnostics framework. Its constructor starts from the
 * parent's test types, drops the headset volume button and video tests, adds the hardware checks
 * the handset has, and registers its T-Mobile model number as UNSUPPORTED. The overrides return
 * constant identity strings and property keys. They also set flags marking the light sensor as
 * slow and the softkey backlight as needing a screen touch. No state is held beyond what
 * PhoneDeviceDescriptor keeps.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxySDeviceDescriptor extends PhoneDeviceDescriptor {
    public static final String TMOBILE = "SGH-T959V";

    public SamsungGalaxySDeviceDescriptor(DeviceDescriptor deviceDescriptorFallback,
                                          Context context) {
        super(deviceDescriptorFallback, context);
        // This removal runs after super(), so it drops HEADSET_VOLUME_BUTTON if the parent
        // constructor registered it.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.SEARCH_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        // None of the later calls in this constructor adds VIDEO back, so the position of this
        // removal within the sequence does not matter here.
        removeTestType(TestTypes.TestType.VIDEO);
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

        // Unlike the other descriptors' single entries, this model number is registered as
        // UNSUPPORTED.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                ModelSupport.UNSUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as getSoftwareNumberReadLocation does, so no property key is given for the
        // software version. Only baseband and build number are read from system properties.
        return null;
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
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean isLighSensorSlow() {
        // Returns true unconditionally, so callers that test this flag treat this model's light
        // sensor as slow.
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        // Returns true unconditionally, so the softkey backlight check is flagged as needing a
        // screen touch on this model.
        return true;
    }
}

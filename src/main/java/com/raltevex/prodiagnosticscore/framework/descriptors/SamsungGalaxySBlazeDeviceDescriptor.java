/*
 * Describes one phone model for the diagnostics framework. The constructor adds this handset's
 * hardware checks to the test types inherited from PhoneDeviceDescriptor and registers its single
 * carrier model number as supported. The overrides then return fixed identity strings,
 * system-property keys for reading version data, and hardware flags. All values are set during
 * construction or returned as constants, so the class keeps no state of its own beyond what the
 * parent holds.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SamsungGalaxySBlazeDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Model string that the constructor registers with the T-Mobile carrier.
     */
    public static final String TMOBILE = "SGH-T769";

    public SamsungGalaxySBlazeDeviceDescriptor(DeviceDescriptor deviceDescriptorFallback,
                                               Context context) {
        // The parent constructor runs first, so the test types added below extend any
        // registrations it makes rather than being replaced by them.
        super(deviceDescriptorFallback, context);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.SEARCH_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // Only one model number is registered for this descriptor, and it is marked SUPPORTED.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_s_blaze";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S Blaze";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null here and from getSoftwareNumberReadLocation, so no read location is given
        // for those two values. Only the baseband and build number have property keys.
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // Android system property key that the baseband version is read from.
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
        // Both hardware flags for this model, the removable battery and skipping front-camera
        // autofocus, return true unconditionally.
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }
}

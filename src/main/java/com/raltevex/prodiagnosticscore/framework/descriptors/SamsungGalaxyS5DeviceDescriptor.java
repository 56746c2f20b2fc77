/*
 * Describes one phone model, sold under six carrier model strings, to the diagnostics framework.
 * The parent constructor takes the shared descriptor and context, this constructor adds 35 test
 * types and six model entries, and every override returns a constant. HOVER pairs with
 * hasHoverSettings, and SOFTKEY_BACKLIGHT pairs with doesSoftkeyBacklightRequiresScreenTouch, both
 * returning true. A change to one side of either pair should be matched on the other.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the Galaxy S5. It has a fingerprint reader, a heart rate monitor, air view
 * (hover) and a removable battery.
 */
public class SamsungGalaxyS5DeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for T-Mobile version */
    public static final String TMOBILE = "SM-G900T";
    /** Model for AT&T version */
    public static final String ATT = "SAMSUNG-SM-G900A";
    /** Model for Verizon version */
    public static final String VERIZON = "SM-G900V";
    /** Model for Sprint version */
    public static final String SPRINT = "SM-G900P";
    /** Model for USC (US Cellular) version */
    public static final String USC = "SM-G900R4";
    /** Model for MetroPCS version */
    public static final String METROPCS = "SM-G900T1";

    /**
     * With 35 entries, this is the longest test list among these descriptors. It contains every S5
     * Active entry except ACTIVE_BUTTON.
     */
    public SamsungGalaxyS5DeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        super(descriptor, context);

        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        // FINGERPRINT appears in no other descriptor in these files.
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.GESTURE_SENSOR);
        // HEART_RATE_MONITOR is shared only with the S5 Active.
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.HOVER);
        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        // Uses TASK_MANAGER_BUTTON where the S4 descriptors use MENU_BUTTON.
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestTypes.TestType.OTG);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        addTestType(TestTypes.TestType.MOTION_SENSORS);
        addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // There are six model entries. Five are SUPPORTED, and the USC entry is IN_DEVELOPMENT,
        // the same status the S4 descriptor gives its USC model.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.IN_DEVELOPMENT));
        modelNumbers.add(new ModelNumber(METROPCS, ModelNumber.Carriers.METROPCS, ModelSupport.SUPPORTED));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy S5";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    /**
     * No property key is supplied for the software version or the software number. Both getters
     * return null rather than a key string.
     */
    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    /**
     * Returns true to go with the HOVER test in the constructor. The S5 Active has neither.
     */
    @Override
    public boolean hasHoverSettings() {
        return true;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    /**
     * Fixed identifier for this model, distinct from the S5 Active's path.
     */
    @Override
    public String getPath() {
        return "samsung_galaxy_s5";
    }
}

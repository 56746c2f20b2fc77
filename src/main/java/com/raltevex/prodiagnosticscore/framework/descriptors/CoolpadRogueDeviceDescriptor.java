/*
 * Describes one handset model to the diagnostics framework. The constructor hands the declared
 * descriptor to the parent class, then extends the test list that the parent built and registers
 * the one model number this descriptor can claim. The overrides are constant answers the framework
 * reads: display name, maker, asset directory, battery flag, and which Android system properties
 * hold the version strings. Any value not overridden here comes from the parent class.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Descriptor for the Coolpad Rogue. Its test list is built on top of the one from
 * PhoneDeviceDescriptor.
 */
public class CoolpadRogueDeviceDescriptor extends PhoneDeviceDescriptor {
    /**
     * Carrier model string; it is used only in the ModelNumber registered at the end of the
     * constructor.
     */
    public static final String SPRINT = "3320A";

    public CoolpadRogueDeviceDescriptor(DeviceDescriptor declaredDescriptor, Context context) {
        super(declaredDescriptor, context);

        // These calls run after super(), so they add to whatever list the parent constructor built
        // rather than starting an empty one.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        this.modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        // Per-model asset directory, unlike the default descriptor's empty path at the assets
        // root.
        return "coolpad_rogue";
    }

    @Override
    public String getCommercialName() {
        return "Rogue";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Coolpad";
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null instead of a property key, as does the software number method below; only
        // baseband and build have keys here.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }
}

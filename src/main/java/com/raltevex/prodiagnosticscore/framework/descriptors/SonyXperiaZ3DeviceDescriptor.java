/*
 * Describes a phone model for the diagnostics framework. It returns constant answers for
 * version-property keys, names, battery capacity and volume button position, and it lists the
 * tests that apply. The constructor adds this model's test types on top of the parent's setup and
 * registers two model numbers, one per carrier constant, both SUPPORTED.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SonyXperiaZ3DeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Each constant becomes its own ModelNumber entry in the constructor, tagged with the matching
     * carrier.
     */
    public static final String TMOBILE = "D6616";
    public static final String UNLOCKED = "D6603";


    /* Abstract methods specific to device */

    @Override
    public String getBasebandVersionReadLocation() {
        return ("gsm.version.baseband");
    }

    @Override
    public int getBatteryCapacity() {
        // A fixed capacity figure returned as-is, not measured.
        return 3140;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return ("ro.build.display.id");
    }

    @Override
    public String getCommercialName() {
        return "Xperia Z3";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Sony";
    }

    @Override
    public String getPath() {
        return "sony_xperia_z3";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null rather than a key, so callers must handle a missing software number
        // location.
        return null;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    /* End device-specific abstract methods */

    public SonyXperiaZ3DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        // The parent runs first, so the additions below extend its test set.
        super(deviceDescriptor, context);

        this.addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        this.addTestType(TestTypes.TestType.LED);
        this.addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        this.addTestType(TestTypes.TestType.SD_CARD);
        this.addTestType(TestTypes.TestType.MICROPHONE_2);
        this.addTestType(TestTypes.TestType.CAMERA_BUTTON);
        this.addTestType(TestTypes.TestType.FOCUS_BUTTON);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        this.addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        this.addTestType(TestTypes.TestType.LIGHT_SENSOR);
        this.addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        this.addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        this.addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
        this.addTestType(TestTypes.TestType.MOTION_SENSORS);
        // Of the descriptors here, only this one adds the pressure sensor test.
        this.addTestType(TestTypes.TestType.PRESSURE_SENSOR);
        this.addTestType(TestTypes.TestType.NFC);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);
        this.addTestType(TestTypes.TestType.FLASH);

        // There is one entry per carrier and both are SUPPORTED; a new variant needs a new
        // constant and a new line here.
        this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        this.modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

}

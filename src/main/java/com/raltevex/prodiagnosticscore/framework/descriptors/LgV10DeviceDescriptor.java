/*
 * Describes the LG V10 on T-Mobile. The constructor changes the base phone test set: it swaps the
 * plain first-microphone test for loopback tests and adds infrared, motion and pressure sensors,
 * NFC and a second front camera. It then registers two model strings. The overrides give fixed
 * answers: volume keys on the back, headset jack at the bottom, a removable battery, a navigation
 * bar, skipped front camera autofocus, and the keys used to read version information.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class LgV10DeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Both constants are T-Mobile model strings, and each gets its own ModelNumber entry in the
     * constructor.
     */
    public static final String TMOBILE = "LG-H901";

    public static final String TMOBILE2 = "LG-H901BK";

    public LgV10DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        // MICROPHONE_1 is removed before the loopback variants are added, so this descriptor lists
        // the loopback microphone tests in place of any plain one the base set holds.
        removeTestType(TestTypes.TestType.MICROPHONE_1);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.SD_CARD);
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
        // FRONT_CAMERA_2 adds the second front camera test; the V20 descriptor adds BACK_CAMERA_2
        // instead.
        addTestType(TestTypes.TestType.FRONT_CAMERA_2);
        addTestType(TestTypes.TestType.FLASH);
        addTestType(TestTypes.TestType.FINGERPRINT);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
        // Two entries share the same carrier and SUPPORTED flag and differ only in the model
        // string.
        modelNumbers.add(new ModelNumber(TMOBILE2, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "lg_v10";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "V10";
    }

    @Override
    public HeadsetPosition getHeadsetPosition() {
        return HeadsetPosition.BOTTOM;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // BACK here, where the other descriptors in this package return LEFT or RIGHT.
        return VolumeButtonsPosition.BACK;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean hasRemovableBattery() {
        // True, like the V20 descriptor; the Stylo 3 Plus descriptor does not override this.
        return true;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        return "ro.lge.swversion";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Null, so no location is given for the software number, unlike the version, build and
        // baseband keys.
        return null;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }
}

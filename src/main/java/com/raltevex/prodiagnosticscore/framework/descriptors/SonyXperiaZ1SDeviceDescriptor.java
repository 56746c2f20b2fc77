/*
 * Describes a phone model for the diagnostics framework. It returns constant answers for
 * version-property keys, names, battery capacity, microphone source and button layout, and it
 * lists the tests that apply. The constructor adds this model's test types after the parent's
 * setup and registers one model number. Two answers depend on the running Android version: display
 * height and minimum backlight change delay both switch at API level 17.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

public class SonyXperiaZ1SDeviceDescriptor extends PhoneDeviceDescriptor {

    public static final String TMOBILE = "C6916";


    /* Abstract methods specific to device */

    @Override
    public String getBasebandVersionReadLocation() {
        return ("gsm.version.baseband");
    }

    @Override
    public int getBatteryCapacity() {
        // A fixed capacity figure for this model, returned without reading the hardware.
        return 3140;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return ("ro.build.display.id");
    }

    @Override
    public String getCommercialName() {
        return "Xperia Z1S";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Sony";
    }

    @Override
    public String getPath() {
        return "sony_xperia_z1s";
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

    public SonyXperiaZ1SDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        // The parent runs first, and the tests added below extend its set.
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
        this.addTestType(TestTypes.TestType.NFC);
        this.addTestType(TestTypes.TestType.WIFI);
        this.addTestType(TestTypes.TestType.BLUETOOTH);
        this.addTestType(TestTypes.TestType.CONNECTIVITY);
        this.addTestType(TestTypes.TestType.BACK_CAMERA);
        this.addTestType(TestTypes.TestType.FRONT_CAMERA);
        this.addTestType(TestTypes.TestType.FLASH);

        // This is the only registered model number, and it is marked SUPPORTED.
        this.modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @SuppressLint("NewApi")
    @Override
    public int getDisplayHeight() {
        // Chooses by API level: on API 17 or newer, for example 19, the parent's height is used;
        // on API 16 or older this returns a fixed 1920.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            return super.getDisplayHeight();
        } else {
            return 1920;    // Fixed height below API 17
        }
    }

    @Override
    public RecordSource getMainMicrophoneRecordSource() {
        // The main microphone records through the platform's CAMCORDER audio source.
        return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public int getSecondaryMicrophonePosition() {
        // This is a string resource ID, not text, so callers resolve it through resources to get
        // the label.
        return R.string.back;
    }

    @Override
    public int getMinimumBacklightChangeDelay() {
        // On API 17 or later the delay is fixed at 1750. On older releases, for example API 16,
        // the parent's value applies unchanged.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            return 1750;
        } else {
            return super.getMinimumBacklightChangeDelay();
        }
    }

}

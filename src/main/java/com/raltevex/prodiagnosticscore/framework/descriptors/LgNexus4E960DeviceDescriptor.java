/*
 * Describes the LG Nexus 4 (E960). The constructor drops the headset volume button test, adds a
 * wider set including inductive charging, LED, pressure sensor and NFC, and registers one unlocked
 * model string. Several overrides branch on the running API level: the display height is fixed
 * below Jelly Bean MR1, and front-camera autofocus is skipped from Lollipop on. getModelNumber
 * maps the "mako" device code to E960 before falling back to the parent. The brand is reported as
 * Google while the manufacturer stays LGE.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

/**
 * All LG Nexus 4 E960 specific customization should go here. Default implementations may be
 * changed or new methods may be defined here.
 */
public class LgNexus4E960DeviceDescriptor extends PhoneDeviceDescriptor {

    public LgNexus4E960DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        removeTestType(TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.MICROPHONE_2);
        addTestType(TestType.INDUCTIVE_CHARGING);
        addTestType(TestType.LED);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.GYROSCOPE_SENSOR);
        addTestType(TestType.MOTION_SENSORS);
        addTestType(TestType.PRESSURE_SENSOR);
        addTestType(TestType.NFC);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        modelNumbers.add(new ModelNumber("E960", ModelNumber.Carriers.UNLOCKED,
                ModelSupport.SUPPORTED));
    }

    @Override
    @SuppressLint("NewApi")
    public int getDisplayHeight() {
        // On API 16 this returns 1280 without asking the parent; on API 17 or later the parent's
        // value is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Fixed display height on older API levels
            return 1280;
        }
        return super.getDisplayHeight();
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Nexus 4";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Both software location getters return null, unlike the Lucid, Leon and Optimus
        // descriptors, which name ro.lge.swversion.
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

    @Override
    public String getModelNumber() {
        final String deviceDescription = Build.DEVICE;
        // The comparison ignores case, so "mako" or "MAKO" both give E960; any other Build.DEVICE
        // value defers to super.getModelNumber().
        if ("mako".equalsIgnoreCase(deviceDescription)) {
            return "E960";
        }
        return super.getModelNumber();
    }

    @Override
    public String getPath() {
        return "lg_nexus4";
    }

    @Override
    public String getDeviceBrand() {
        // The brand differs from getDeviceManufacturer(), which returns LGE, so callers asking for
        // the brand get Google.
        return "Google";
    }

    @Override
    @SuppressLint("InlinedApi")
    public RecordSource getSecondaryMicrophoneRecordSource() {
        return new RecordSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    @Override
    public int getMinimumBacklightChangeDelay() {
        return 1750;
    }

    @Override
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // API 21 and later force true; older levels keep the parent's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return super.skipFrontCameraAutoFocus();
    }

    @Override
    public int getUsbMaximumRefreshTime() {
        // Returns 1000, matching the Nexus 5 descriptor.
        return 1000;
    }
}

/*
 * Describes the LG Nexus 5 (D820). The constructor adds storage, a second microphone, inductive
 * charging, LED, a full sensor set, NFC, radios and cameras to the PhoneDeviceDescriptor defaults
 * and registers one unlocked model string. getModelNumber first reads the ro.boot.hardware.sku
 * system property through the ProDiagnosticsCore device properties and falls back to the parent on
 * an exception. Other overrides return constants or branch on API level: verifyUsbStateIntent
 * returns true from Lollipop, and the display height is fixed below Jelly Bean MR1.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

/**
 * LG Nexus 5 Generic device customization. All customization not provided by
 * {@link PhoneDeviceDescriptor} or {@link DeviceDescriptor} should go here.
 */
public class LgNexus5D820DeviceDescriptor extends PhoneDeviceDescriptor {

    public LgNexus5D820DeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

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

        modelNumbers.add(new ModelNumber("D820", ModelNumber.Carriers.UNLOCKED,
                ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasEmbeddedSim() {
        // This is the only descriptor among these that reports an embedded SIM.
        return true;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldCancelNotificationBetweenRefresh() {
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Nexus 5";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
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
        try {
            // Any exception from the lookup is swallowed and control falls through to
            // super.getModelNumber(). A value returned without an exception, whatever it holds, is
            // passed on unchanged. The lookup uses the inherited logger.
            return ProDiagnosticsCore.getInstance().getDeviceProperties()
                    .getSystemProperty("ro.boot.hardware.sku", logger);
        } catch (Exception e) {
        }

        return super.getModelNumber();
    }

    @Override
    public String getPath() {
        return "lg_nexus5";
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Returns true unconditionally, while the Nexus 4 descriptor forces it only from Lollipop
        // on.
        return true;
    }

    @Override
    public int getUsbMaximumRefreshTime() {
        return 1000;
    }

    @Override
    public boolean verifyUsbStateIntent() {
        // From API 21 this returns true; earlier levels take the parent's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return super.verifyUsbStateIntent();
    }

    @Override
    @SuppressLint("InlinedApi")
    public RecordSource getSecondaryMicrophoneRecordSource() {
        // SuppressLint("InlinedApi") quiets lint about the inlined VOICE_COMMUNICATION constant;
        // each call returns a new RecordSource.
        return new RecordSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    @Override
    @SuppressLint("NewApi")
    public int getDisplayHeight() {
        // API 16 yields 1920 directly; API 17 or later uses the parent's value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Fixed display height on older API levels
            return 1920;
        }
        return super.getDisplayHeight();
    }
}

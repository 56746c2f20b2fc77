/*
 * Describes a phone model with five model numbers, one still marked IN_DEVELOPMENT. The
 * constructor adds test types, adjusts them by model number and Android release, and then
 * registers the model strings. Because getModelNumber() is called before any model number is added
 * here, the constructor depends on that value being available once super(...) returns. The
 * overrides give the tertiary microphone a position and an output label, and record the secondary
 * microphone as the left side of a stereo camcorder stream. They also list one hall sensor read
 * from a sysfs path.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyNote4DeviceDescriptor extends PhoneDeviceDescriptor {

    public static final String TMOBILE  =  "SM-N910T";
    public static final String ATT      =  "SAMSUNG-SM-N910A";
    public static final String VERIZON  =  "SM-N910V";
    public static final String USC      =  "SM-N910R4";
    public static final String SPRINT   =  "SM-N910P";

    public SamsungGalaxyNote4DeviceDescriptor(DeviceDescriptor baseDescriptor, Context context) {
        super(baseDescriptor, context);

        addTestType(TestTypes.TestType.FINGERPRINT);

        addTestType(TestTypes.TestType.FLOATING_TOUCH);

        addTestType(TestTypes.TestType.GESTURE_SENSOR);

        addTestType(TestTypes.TestType.HALL_IC);

        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);

        addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        addTestType(TestTypes.TestType.SD_CARD);

        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);

        addTestType(TestTypes.TestType.OTG);

        // VERIZON gets no MICROPHONE_3 test, yet MICROPHONE_3_LOOPBACK below is still added for
        // every model.
        if (!getModelNumber().equals(VERIZON)) {
            addTestType(TestTypes.TestType.MICROPHONE_3);
        }
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);

        addTestType(TestTypes.TestType.S_PEN);

        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        addTestType(TestTypes.TestType.UV_SENSOR);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_3_LOOPBACK);

        // Placed after HEART_RATE_MONITOR is added so the removal is not undone. The release check
        // is an exact string match: VERIZON on "4.4.4" loses the test, while VERIZON on "4.4.2" or
        // "5.0" keeps it.
        if (getModelNumber().equals(VERIZON) && Build.VERSION.RELEASE.equals("4.4.4")) {
            removeTestType(TestTypes.TestType.HEART_RATE_MONITOR);
        }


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

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
        // USC is the only variant registered as IN_DEVELOPMENT; the other four are SUPPORTED.
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.IN_DEVELOPMENT));
        modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Note 4";
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_note_4";
    }

    @Override
    public int getTertiaryMicrophonePosition() {
        // Returns the resource id R.string.bottom, whereas the Note 3 descriptor reports top.
        return R.string.bottom;
    }

    @Override
    public String getTertiaryMicrophoneLoopbackOutput() {
        // Resolved on each call through the ProDiagnosticsCore singleton, which must hold an
        // application context; this label is receiver_speaker, where the Note 3 descriptor uses
        // loudspeaker.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.receiver_speaker);
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public RecordSource getSecondaryMicrophoneRecordSource() {
        // Captures 44100 Hz, stereo, 16-bit PCM from the camcorder source and passes
        // RecordSourceSide.LEFT to take the left side of that stereo stream.
        return new RecordSource(MediaRecorder.AudioSource.CAMCORDER, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, RecordSource.RecordSourceSide.LEFT);
    }

    @Override
    public List<HallSensor> getHallSensors() {
        // Builds a new single-element list on each call, so callers never share it; its one
        // HallSensor takes 250, 2250 and the path /sys/class/sec/sec_key/hall_detect.
        List<HallSensor> sensors = new ArrayList<>();
        sensors.add(new HallSensor(250, 2250, "/sys/class/sec/sec_key/hall_detect"));
        return sensors;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public int getAudioPrepareTime() {
        return 2000;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }
    /**
     * Returns null here and for the software number, leaving only the build number and baseband as
     * named system properties.
     */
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
}

/*
 * Describes the Samsung Galaxy Note Edge to the diagnostics framework. Unlike the other Note
 * descriptors, its test list depends on the device. The third microphone test is added only for
 * models other than Verizon, and the heart rate test is dropped for the Verizon model on Android
 * 4.4.4. The overrides also supply audio settings for the second and third microphones, mark the
 * battery as removable and the screen as having an edge, and turn off automatic backlight. Four
 * carrier model strings are listed, one of them still marked as in development.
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

public class SamsungGalaxyNoteEdgeDeviceDescriptor extends PhoneDeviceDescriptor {
    /** Model for T-Mobile version */
    public static final String TMOBILE = "SM-N915T";
    /** Model for USC (US Cellular) version */
    public static final String USC = "SM-N915R4";
    /** Model for AT&T version */
    public static final String ATT = "SAMSUNG-SM-N915A";
    /** Model for Verizon version */
    public static final String VERIZON = "SM-N915V";

    public SamsungGalaxyNoteEdgeDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The parent constructor has run before getModelNumber is called below. equals is called
        // on its result, so it must not be null at that point.
        super(descriptor, context);

        // Insert Tester Specific Data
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
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        addTestType(TestTypes.TestType.S_PEN);
        // Exact string match against the Verizon model. For example, SM-N915T gets MICROPHONE_3
        // but SM-N915V does not.
        if (!getModelNumber().equals(VERIZON)) {
            addTestType(TestTypes.TestType.MICROPHONE_3);
        }
        addTestType(TestTypes.TestType.PAINT_EDGE);
        addTestType(TestTypes.TestType.HEART_RATE_MONITOR);

        addTestType(TestTypes.TestType.UV_SENSOR);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_3_LOOPBACK);
        // Both conditions must hold: the Verizon model, and a release string exactly equal to
        // 4.4.4. Verizon on 4.4.2 or 5.0, or any release on T-Mobile, keeps the test. The remove
        // has to come after the heart rate add above, or that add would put the test back.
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
        addTestType(TestTypes.TestType.OTG);

        // Fill constant data
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(ATT, ModelNumber.Carriers.ATT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
        // USC is listed but marked IN_DEVELOPMENT rather than SUPPORTED, unlike the other three
        // carriers.
        modelNumbers.add(new ModelNumber(USC, ModelNumber.Carriers.USC, ModelSupport.IN_DEVELOPMENT));
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Note Edge";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // System property key from which the build number is read.
        return "ro.build.display.id";
    }

    @Override
    public String getBasebandVersionReadLocation() {
        // System property key from which the baseband version is read.
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as does the software number location below, so callers must handle a
        // missing location.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        return true;
    }

    @Override
    public boolean hasEdgeScreen() {
        return true;
    }

    @Override
    public RecordSource getSecondaryMicrophoneRecordSource() {
        // The second microphone records from the camcorder source at 44100 Hz, in stereo, as
        // 16-bit PCM, tagged with the LEFT side. A new RecordSource is built on every call.
        return new RecordSource(MediaRecorder.AudioSource.CAMCORDER, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, RecordSource.RecordSourceSide.LEFT);
    }

    @Override
    public int getTertiaryMicrophonePosition() {
        // Returns a string resource id, not text, so the caller must resolve R.string.bottom to
        // get the label.
        return R.string.bottom;
    }

    @Override
    public String getTertiaryMicrophoneLoopbackOutput() {
        // Unlike the position above, the output is resolved to text here, through the framework
        // singleton's application context each time the method is called.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.receiver_speaker);
    }

    @Override
    public int getAudioPrepareTime() {
        // Returns a fixed 2000. This is the only descriptor in this set that overrides the prepare
        // time.
        return 2000;
    }

    @Override
    public boolean shouldDisableAutomaticBacklight() {
        // Among these descriptors, only the Note Edge returns true here.
        return true;
    }

    @Override
    public List<HallSensor> getHallSensors() {
        List<HallSensor> sensors = new ArrayList<>();
        // Lists only one hall sensor, on the main detect file. The certify file that the Note 5
        // and Note 8 descriptors use is not listed.
        sensors.add(new HallSensor(250f, 2250f, "/sys/class/sec/sec_key/hall_detect"));
        return sensors;
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_note_edge";
    }
}

/*
 * Describes a phone model with five model numbers, one of them registered under an UNKNOWN
 * carrier. The constructor adds the test types, including a third microphone loopback and OTG,
 * then registers the model strings. The tertiary microphone overrides supply its position
 * resource, its loopback parameter string and an output label looked up from the application
 * context at call time. Other overrides branch on the model number (ATT main microphone, EUROPE
 * softkey button press) or on the API level (front camera autofocus). The rest return constants.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

public class SamsungGalaxyNote3DeviceDescriptor extends PhoneDeviceDescriptor {

    public static final String TMOBILE  =  "SM-N900T";
    public static final String ATT      =  "SAMSUNG-SM-N900A";
    public static final String VERIZON  =  "SM-N900V";
    public static final String SPRINT   =  "SM-N900P";

    /**
     * Registered with Carriers.UNKNOWN yet still as supported; it is the only model that needs a
     * button press for the softkey backlight test.
     */
    public static final String EUROPE   =  "SM-N9005";

    public SamsungGalaxyNote3DeviceDescriptor(DeviceDescriptor baseDescriptor, Context context) {
        super(baseDescriptor, context);

        addTestType(TestTypes.TestType.FLOATING_TOUCH);
        addTestType(TestTypes.TestType.GESTURE_SENSOR);
        addTestType(TestTypes.TestType.HOVER);
        addTestType(TestTypes.TestType.INDUCTIVE_CHARGING);
        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MOBILE_HD_LINK);
        addTestType(TestTypes.TestType.SD_CARD);

        addTestType(TestTypes.TestType.MICROPHONE_2);

        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);

        addTestType(TestTypes.TestType.S_PEN);

        addTestType(TestTypes.TestType.FIND_MY_MOBILE);

        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);

        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);

        addTestType(TestTypes.TestType.MICROPHONE_3_LOOPBACK);

        addTestType(TestTypes.TestType.OTG);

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
        modelNumbers.add(new ModelNumber(SPRINT, ModelNumber.Carriers.SPRINT, ModelSupport.SUPPORTED));
        modelNumbers.add(new ModelNumber(EUROPE, ModelNumber.Carriers.UNKNOWN, ModelSupport.SUPPORTED));
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Levels 18 and below return false, so front autofocus still runs there.
        if (Build.VERSION.SDK_INT >= 19) {
            // Skip front camera autofocus on KitKat and later
            return true;
        }
        else {
            return false;
        }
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
        return "Galaxy Note 3";
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_note_3";
    }

    @Override
    public boolean hasHoverSettings() {
        return true;
    }

    @Override
    public int getTertiaryMicrophonePosition() {
        // Returns the resource id R.string.top, not resolved text, unlike
        // getTertiaryMicrophoneLoopbackOutput, which resolves its string.
        return R.string.top;
    }

    @Override
    public String getTertiaryMicrophoneLoopbackOnParameters() {
        // Same key=value layout as a main loopback string, but with path mic3_spk for the third
        // microphone.
        return "factory_test_loopback=on;factory_test_path=mic3_spk;factory_test_type=packet";
    }

    @Override
    public String getTertiaryMicrophoneLoopbackOutput() {
        // Resolved on every call through the ProDiagnosticsCore singleton, so that instance must
        // already exist and hold an application context; the text follows the current locale's
        // loudspeaker string.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.loudspeaker);
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresButtonPress() {
        // True only when the model string equals EUROPE; the four carrier variants return false.
        return this.getModelNumber().equals(EUROPE);
    }

    @Override
    public RecordSource getSecondaryMicrophoneRecordSource() {
        // Uses the camcorder source for every variant, while the main microphone switches to it
        // only for ATT.
        return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
    }

    @Override
    public RecordSource getMainMicrophoneRecordSource() {
        if (getModelNumber().equals(ATT)) {
            return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        else {
            return super.getMainMicrophoneRecordSource();
        }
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
     * Returns null here and for the software number, so only the build number and baseband
     * overrides name system properties.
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

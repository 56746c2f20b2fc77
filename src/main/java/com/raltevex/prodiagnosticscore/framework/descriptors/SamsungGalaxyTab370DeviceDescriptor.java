/*
 * Describes the Galaxy Tab 3 7.0 tablet for the diagnostics framework, building on
 * TabletDeviceDescriptor. The constructor adds grip sensor, infrared, voice recognition and
 * loopback checks, removes the vibrator test, and registers one supported T-Mobile model number.
 * The overrides return constants for identity, property keys, camera autofocus skipping, button
 * position and the missing receiver speaker. They also return a fixed loopback parameter string.
 * getGripSensors chooses the grip sensor's type from the Android release string each time it is
 * called.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class SamsungGalaxyTab370DeviceDescriptor extends TabletDeviceDescriptor {
    /**
     * Model string that the constructor registers with the T-Mobile carrier.
     */
    public static final String TMOBILE = "SM-T217T";

    public SamsungGalaxyTab370DeviceDescriptor(DeviceDescriptor deviceDescriptorFallback,
                                               Context context) {
        super(deviceDescriptorFallback, context);
        addTestType(TestTypes.TestType.FIND_MY_MOBILE);
        addTestType(TestTypes.TestType.GRIP_SENSOR);
        addTestType(TestTypes.TestType.INFRARED);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);
        // Removes VIBRATOR after super(), so the test type is dropped if the tablet parent
        // registered it.
        removeTestType(TestTypes.TestType.VIBRATOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);

        // The only model number for this descriptor, marked SUPPORTED.
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE,
                ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "samsung_galaxy_tab_3_7_0";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Samsung";
    }

    @Override
    public String getCommercialName() {
        return "Galaxy Tab 3 7.0";
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Returns null, as getSoftwareNumberReadLocation does, so only baseband and build number
        // have property keys.
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public boolean skipFrontCameraAutoFocus() {
        // Returns true here, and skipBackCameraAutoFocus also returns true, so autofocus is
        // flagged to be skipped on both cameras.
        return true;
    }

    @Override
    public boolean skipBackCameraAutoFocus() {
        return true;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        // Reports the volume buttons on the RIGHT side for this model.
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean hasReceiverSpeaker() {
        // Returns false, so this model is reported as having no receiver speaker.
        return false;
    }

    @Override
    public String getMainMicrophoneLoopbackOnParameters() {
        // Returns this string of semicolon-separated key=value pairs verbatim for the main
        // microphone loopback.
        return "factory_test_loopback=on;factory_test_path=mic2_spk;factory_test_type=packet";
    }

    @Override
    public List<GripSensor> getGripSensors() {
        // Builds a new list on each call, and it always holds exactly one GripSensor.
        List<GripSensor> gripSensors = new ArrayList<GripSensor>();
        // The grip sensor's type differs on Android 4.4.4
        if (Build.VERSION.RELEASE.equals("4.4.4")) {
            gripSensors.add(new GripSensor(65560));
        } else {
            gripSensors.add(new GripSensor(17));
        }
        return gripSensors;
    }
}

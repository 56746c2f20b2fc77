/*
 * Describes the T-Mobile LG Stylo 3 Plus for the diagnostics framework. The constructor starts
 * from the phone descriptor state set up by the superclass, then adds the tests this model runs
 * and its one model number. The overrides give fixed answers about the hardware: volume key and
 * headset jack placement, navigation bar handling, front camera autofocus, the keys used to read
 * version strings, and the LED colour to test. No value is cached; each getter returns a constant
 * or builds a fresh value.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

import java.util.ArrayList;
import java.util.List;

public class LgStylo3PlusDeviceDescriptor extends PhoneDeviceDescriptor {

    /**
     * Public so other code can refer to this model string; it is the only model number this
     * descriptor registers.
     */
    public static final String T_MOBILE = "LG-TP450";

    public LgStylo3PlusDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        // The superclass constructor must run first, so that the test set and modelNumbers exist
        // before this constructor adds to them.
        super(deviceDescriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.MICROPHONE_1_LOOPBACK);
        addTestType(TestTypes.TestType.MICROPHONE_2_LOOPBACK);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.NFC);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);
        addTestType(TestTypes.TestType.FINGERPRINT);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.OTG);
        addTestType(TestTypes.TestType.VOICE_RECOGNITION);

        // Registers the T-Mobile variant as SUPPORTED; ModelNumber.isSupported later reads this
        // flag back.
        modelNumbers.add(new ModelNumber(T_MOBILE, ModelNumber.Carriers.TMOBILE, DeviceDescriptor.ModelSupport.SUPPORTED));


    }

    @Override
    public String getPath() {
        return "lg_stylo_3_plus";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getCommercialName() {
        return "Stylo 3 Plus";
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.LEFT;
    }



    @Override
    public HeadsetPosition getHeadsetPosition() {
        return HeadsetPosition.BOTTOM;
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
    public boolean hideNavigationBar() {
        return true;
    }



    @Override
    public String getSoftwareVersionReadLocation() {
        // The software version comes from an LG-specific key, while the build and baseband keys
        // below are the same ones the other LG descriptors use.
        return "ro.lge.swversion";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Null, so no location is given for the software number.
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

    @Override
    public String getLedInstructions() {
        // Loads the text through the ProDiagnosticsCore singleton's application context rather
        // than the context passed to the constructor. The red variant of the instructions is
        // chosen to match the single colour returned by getLedColors.
        return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions_red);
    }

    @Override
    public List<Integer> getLedColors() {
        // A new list is built on every call, so a caller can change it without affecting later
        // calls; it holds one entry, Color.RED.
        List<Integer> ledColors = new ArrayList<>();
        ledColors.add(Color.RED);
        return ledColors;
    }
}

/*
 * Describes one tablet model to the diagnostics framework. The constructor edits the set of test
 * types inherited from the base descriptor, both adding and removing entries, and registers the
 * model number string with its carrier. The remaining overrides return fixed names, Android system
 * property keys and hardware flags. isTestSupported narrows the base rule so that one test class
 * is refused, and defers to the base for all others.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.tests.ReceiverSpeakerTest;

import static com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType.*;

public class LgGPadX80PlusDeviceDescriptor extends TabletDeviceDescriptor {
    
    public static final String TMOBILE = "LG-V530";

    public LgGPadX80PlusDeviceDescriptor(DeviceDescriptor descriptor, Context context) {
        // The edits run after super(...), so they act on the set the base constructor has built,
        // in the order written. Removing PHONE and VIBRATOR here takes them out of whatever the
        // base put in; an add placed later would put them back.
        super(descriptor, context);
        {
            addTestType(INTERNAL_STORAGE);
            addTestType(SD_CARD);
            
            removeTestType(PHONE);
            
            removeTestType(VIBRATOR);
            addTestType(ACCELEROMETER_MAGNETOMETER_SENSOR);
            addTestType(ACCELEROMETER_SENSOR);
            addTestType(BACK_CAMERA);
            addTestType(BLUETOOTH);
            addTestType(CONNECTIVITY);
            addTestType(FRONT_CAMERA);
            addTestType(MAGNETOMETER_SENSOR);
            addTestType(MICROPHONE_1_LOOPBACK);
            addTestType(QUICK_BUTTON);
            addTestType(OTG);
            addTestType(REMOVE_BACK_COVER);
            addTestType(SD_CARD);
            addTestType(SIM_CARD);
            addTestType(VOICE_RECOGNITION);
            addTestType(WIFI);

            // Records the TMOBILE string as a supported model under its carrier constant in the
            // inherited modelNumbers list.
            modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
        }
    }

    @Override
    public String getCommercialName() {
        return "G Pad X 8.0 Plus";
    }

    @Override
    public String getDeviceManufacturer() {
        return "LGE";
    }

    @Override
    public String getPath() {
        return "lg_g_pad_x_8_0_plus";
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
    public String getSoftwareVersionReadLocation() {
        return "ro.lge.swversion";
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        // Returns null, meaning this model has no property key for a software number.
        return null;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldRestartAfterSimCardInsert() {
        return true;
    }

    @Override
    public int getBatteryCapacity() {
        return 4200;
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean isTestSupported(Test test) {
        // Refuses a ReceiverSpeakerTest outright, without asking the base. Any other test falls
        // through to the base class decision, so its rules still apply to every remaining test.
        if(test instanceof ReceiverSpeakerTest) return false;
        return super.isTestSupported(test);
    }
}

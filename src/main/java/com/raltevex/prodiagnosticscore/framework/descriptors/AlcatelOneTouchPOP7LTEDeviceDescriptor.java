/*
 * Describes the T-Mobile Alcatel One Touch POP 7 LTE tablet on top of TabletDeviceDescriptor. The
 * constructor changes the inherited test list in the same way as the POP 7 descriptor and
 * registers model 9015W for T-Mobile. getModelNumber returns that same constant when Build.MODEL
 * matches the tablet's model string, and the parent's value otherwise. The other overrides give
 * identity strings, property keys and layout flags.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class AlcatelOneTouchPOP7LTEDeviceDescriptor extends TabletDeviceDescriptor {

    /**
     * Used by both the constructor's ModelNumber entry and getModelNumber, which keeps the two in
     * step.
     */
    public static final String TMOBILE = "9015W";

    public AlcatelOneTouchPOP7LTEDeviceDescriptor(DeviceDescriptor fallbackDescriptor, Context context) {
        super(fallbackDescriptor, context);

        // Test changes apply after super(...); the additions and removals match the POP 7
        // descriptor's exactly.
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        removeTestType(TestTypes.TestType.VIBRATOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);

        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean hasNavigationBar() {
        return true;
    }

    @Override
    public String getDeviceBrand() {
        return "Alcatel";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Alcatel";
    }

    @Override
    public String getCommercialName() {
        return "One Touch POP 7 LTE";
    }

    @Override
    public String getPath() {
        return "alcatel_one_touch_pop_7";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The build number is read from ro.def.software.svn; the software number and version have
        // no property key.
        return "ro.def.software.svn";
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
    public String getSoftwareVersionReadLocation() {
        return null;
    }

    @Override
    public boolean hasReceiverSpeaker() {
        return false;
    }

    @Override
    public String getModelNumber() {
        String modelNumber;
        // Case-insensitive match against Build.MODEL: "Alcatel OneTouch POP 7 LTE" returns 9015W,
        // while any other model, or a null one, falls back to super.getModelNumber().
        if ("ALCATEL ONETOUCH POP 7 LTE".equalsIgnoreCase(Build.MODEL)) {
            modelNumber = TMOBILE;
        } else {
            modelNumber = super.getModelNumber();
        }
        return modelNumber;
    }

}

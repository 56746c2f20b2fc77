/*
 * Describes the Alcatel A30 tablet to the diagnostics framework. The constructor edits the
 * inherited test set and registers one supported carrier model. Every other override returns
 * either a fixed value or null, so nothing here reads the hardware at run time.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

public class AlcatelA30TabletDeviceDescriptor extends TabletDeviceDescriptor {
    /**
     * Public so other code can match this model number without an instance; the constructor
     * registers it as the only supported variant, under the T-Mobile carrier.
     */
    public static final String TMOBILE = "9024W";

    public AlcatelA30TabletDeviceDescriptor(DeviceDescriptor _genericDescriptor,
            Context appContext) {
        // The parent constructor must run first so that the test set and modelNumbers are ready
        // before the add and remove calls below edit them.
        super(_genericDescriptor, appContext);

        // Add tests
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.REMOVE_BACK_COVER);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SIM_CARD);
        addTestType(TestType.VOICE_RECOGNITION);

        // Tests to remove
        removeTestType(TestType.AUDIO_RECEIVER);
        removeTestType(TestType.MICROPHONE_2_SELFTEST);
        removeTestType(TestType.VIBRATOR);

        // Add supported variants
        modelNumbers.add(new ModelNumber(TMOBILE, ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public int getTouchscreenSourceId() {
        return 53250;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // Returns null instead of a property key, so callers must cope with having no build number
        // location; the software number and version getters below do the same.
        return null;
    }

    @Override
    public String getCommercialName() {
        return "A30 Tablet";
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
    public String getPath() {
        return "alcatel_a30_tablet";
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
    public boolean hasNavigationBar() {
        return true;
    }
}

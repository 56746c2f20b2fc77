/*
 * Describes the Alcatel One Touch Pixi 7 tablet, model 9006W with an unknown carrier, on top of
 * TabletDeviceDescriptor. The constructor removes the vibrator, headset volume button and combined
 * proximity-and-light tests from the inherited list. It then adds separate light and proximity
 * tests along with storage, radio and camera tests. Overrides report a removable battery, a
 * navigation bar, no receiver speaker, a raw media button key code and the property keys for
 * version info.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class AlcatelOneTouchPixi7DeviceDescriptor extends TabletDeviceDescriptor {

    public AlcatelOneTouchPixi7DeviceDescriptor(DeviceDescriptor fallbackDescriptor, Context context) {
        super(fallbackDescriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        // The removals run after super(...); the combined sensor test is dropped here while the
        // separate light and proximity tests are added below.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        removeTestType(TestTypes.TestType.VIBRATOR);
        removeTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);

        // Registered with Carriers.UNKNOWN; no getModelNumber override maps Build.MODEL to this
        // entry.
        modelNumbers.add(new ModelNumber("9006W", ModelNumber.Carriers.UNKNOWN, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public int getMediaButtonTestKeyCode() {
        // The key code used by the media button test is returned as a literal rather than a named
        // KeyEvent constant.
        return 189;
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
        return "One Touch Pixi 7";
    }

    @Override
    public String getPath() {
        return "alcatel_one_touch_pixi_7";
    }

    @Override
    public String getBuildNumberReadLocation() {
        // The build number is read from ro.def.software.svn, the same key as the POP 7 LTE; the
        // software number and version have no property key.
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

}

/*
 * Describes the Alcatel One Touch POP 7 tablet, building on TabletDeviceDescriptor. The
 * constructor removes the vibrator and headset volume button tests from the inherited list, adds
 * storage, sensor, radio and camera tests, and registers model P310A with an unknown carrier.
 * getModelNumber maps a matching Build.MODEL to P310A before falling back to the parent's lookup.
 * Other overrides report a removable battery, a navigation bar, no receiver speaker and skipped
 * autofocus on both cameras.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class AlcatelOneTouchPOP7DeviceDescriptor extends TabletDeviceDescriptor {

    public AlcatelOneTouchPOP7DeviceDescriptor(DeviceDescriptor fallbackDescriptor, Context context) {
        super(fallbackDescriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        // The removals follow super(...), so they act on tests the tablet parent registered.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        removeTestType(TestTypes.TestType.VIBRATOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);

        // Registered with Carriers.UNKNOWN, unlike the carrier-tagged entries in the phone
        // descriptors.
        modelNumbers.add(new ModelNumber("P310A", ModelNumber.Carriers.UNKNOWN, DeviceDescriptor.ModelSupport.SUPPORTED));
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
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
        return "One Touch POP 7";
    }

    @Override
    public String getPath() {
        return "alcatel_one_touch_pop_7";
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.def.philips.software.svn";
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
        // The comparison ignores case, so "Alcatel OneTouch P310A" also yields P310A; a null
        // Build.MODEL makes equalsIgnoreCase return false, and the parent's result is used.
        if ("ALCATEL ONETOUCH P310A".equalsIgnoreCase(Build.MODEL)) {
            modelNumber = "P310A";
        } else {
            modelNumber = super.getModelNumber();
        }
        return modelNumber;
    }

    /**
     * Autofocus is skipped for both the front and back cameras on this tablet.
     */
    @Override
    public boolean skipFrontCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean skipBackCameraAutoFocus() {
        return true;
    }

    @Override
    public boolean refreshSdCardMountPoint() {
        return true;
    }

}

/*
 * Describes the AT&T Motorola ATRIX 4G, which is registered as UNSUPPORTED. The constructor adds
 * storage, LED, second microphone, four hardware button, sensor, radio and camera tests to the
 * base set. The overrides fix the camera picture size, audio mode and proximity threshold, and
 * mark the battery as removable. Only the baseband read key is given.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaAtrix4GDeviceDescriptor extends PhoneDeviceDescriptor {

    public MotorolaAtrix4GDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.MICROPHONE_2);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.SEARCH_BUTTON);
        addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
        addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
        addTestType(TestTypes.TestType.LIGHT_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
        addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestTypes.TestType.WIFI);
        addTestType(TestTypes.TestType.BLUETOOTH);
        addTestType(TestTypes.TestType.CONNECTIVITY);
        addTestType(TestTypes.TestType.BACK_CAMERA);
        addTestType(TestTypes.TestType.FRONT_CAMERA);
        addTestType(TestTypes.TestType.FLASH);

        // The model string is a literal rather than a constant, and the UNSUPPORTED flag stored
        // here is what isSupported on this entry reports.
        modelNumbers.add(new ModelNumber("MB860", ModelNumber.Carriers.ATT, DeviceDescriptor.ModelSupport.UNSUPPORTED));
    }

    @Override
    public String getPath() {
        return "motorola_atrix_4g";
    }

    @Override
    public String getDeviceManufacturer() {
        return "Motorola";
    }

    @Override
    public String getCommercialName() {
        return "ATRIX 4G";
    }

    @Override
    public Camera.Size getMaximumCameraPictureSize(Camera camera) {
        // camera.new Size builds an inner Camera.Size tied to the given camera. The result is
        // always 540 wide by 960 high, whatever sizes the camera itself offers.
        return camera.new Size(540, 960);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public int getAudioMode() {
        // Returns AudioManager.MODE_NORMAL as this device's audio mode.
        return AudioManager.MODE_NORMAL;
    }

    @Override
    public int getProximitySensorThreshold() {
        // Returns 3 in place of the superclass threshold; the Atrix HD and Droid Mini descriptors
        // return the same value.
        return 3;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // The software version, software number and build number locations are all null; only the
        // baseband key is given.
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }
}

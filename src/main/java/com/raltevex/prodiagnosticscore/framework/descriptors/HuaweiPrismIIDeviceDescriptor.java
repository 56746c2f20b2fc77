/*
 * Describes a phone model with hardware back, home and menu keys, a softkey backlight and a
 * removable battery. The constructor removes the headset volume button test, registers this
 * model's tests and adds a single carrier model number. getModelNumber takes its value from the
 * platform's Build.BOARD rather than a system property. The many boolean overrides set fixed
 * behaviour flags for the LED, SD card, softkey backlight, USB state and notification tests. Only
 * the build number has a system property key, and the other version read locations are null.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class HuaweiPrismIIDeviceDescriptor extends PhoneDeviceDescriptor
{
    public HuaweiPrismIIDeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);

        // Runs after super(), so it removes the headset volume button test if the superclass
        // constructor registered it.
        removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
        addTestType(TestTypes.TestType.INTERNAL_STORAGE);
        addTestType(TestTypes.TestType.LED);
        addTestType(TestTypes.TestType.SD_CARD);
        addTestType(TestTypes.TestType.BACK_BUTTON);
        addTestType(TestTypes.TestType.HOME_BUTTON);
        addTestType(TestTypes.TestType.MENU_BUTTON);
        addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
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

        // The only model number entry, marked SUPPORTED.
        modelNumbers.add(new ModelNumber("U8686", ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getPath() {
        return "huawei_u8686";
    }

    @Override
    public String getModelNumber()
    {
        // Returns the platform's Build.BOARD value, which is fixed for the installed build, so no
        // property lookup or exception fallback is needed.
        return Build.BOARD;
    }

    @Override
    public String getDeviceManufacturer()
    {
        return "Huawei";
    }

    @Override
    public String getDeviceBrand()
    {
        return "Huawei";
    }

    @Override
    public String getCommercialName()
    {
        return "Prism II";
    }

    @Override
    public boolean hasRemovableBattery()
    {
        return true;
    }

    @Override
    public boolean removeBatteryForSdcard()
    {
        return true;
    }

    @Override
    public boolean doesLedRequiresUsbUnplug()
    {
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch()
    {
        return true;
    }

    @Override
    public boolean verifyUsbStateIntent()
    {
        return true;
    }


    @Override
    public boolean shouldCancelNotificationBetweenRefresh()
    {
        return true;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        return "ro.build.display.id";
    }

    @Override
    public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
    {
        return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getSoftwareVersionReadLocation() {
        // Software version, baseband and software number all return null, so of the read locations
        // only the build number names a system property.
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation() {
        return null;
    }

}

/*
 * Describes the Alcatel One Touch Fierce phone to the diagnostics framework. The constructor adds
 * button, sensor, radio, storage, camera and flash tests, drops the headset volume button test,
 * and registers model 7024W for T-Mobile. getModelNumber maps the marketing Build.MODEL string to
 * 7024W so the reported number matches the registered variant. Beyond the usual fixed answers,
 * this descriptor sets several USB and softkey flags, a USB refresh time and the key code used by
 * the media button test.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes.TestType;

import java.util.ArrayList;
import java.util.List;

public class AlcatelOneTouchFierceDeviceDescriptor extends PhoneDeviceDescriptor {
    public AlcatelOneTouchFierceDeviceDescriptor(DeviceDescriptor _genericDescriptor,
            Context appContext) {
        // Must come first; the add and remove calls after it change the set the parent built.
        super(_genericDescriptor, appContext);

        // Add tests
        addTestType(TestType.INTERNAL_STORAGE);
        addTestType(TestType.LED);
        addTestType(TestType.SD_CARD);
        addTestType(TestType.SD_CARD_REMOVE_MANUAL);
        addTestType(TestType.MICROPHONE_2);
        addTestType(TestType.BACK_BUTTON);
        addTestType(TestType.HOME_BUTTON);
        addTestType(TestType.MENU_BUTTON);
        addTestType(TestType.SOFTKEY_BACKLIGHT);
        addTestType(TestType.ACCELEROMETER_SENSOR);
        addTestType(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        addTestType(TestType.MAGNETOMETER_SENSOR);
        addTestType(TestType.LIGHT_SENSOR);
        addTestType(TestType.PROXIMITY_SENSOR);
        addTestType(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        addTestType(TestType.WIFI);
        addTestType(TestType.BLUETOOTH);
        addTestType(TestType.CONNECTIVITY);
        addTestType(TestType.BACK_CAMERA);
        addTestType(TestType.FRONT_CAMERA);
        addTestType(TestType.FLASH);

        // Tests to remove
        removeTestType(TestType.HEADSET_VOLUME_BUTTON);

        // Add supported variants
        modelNumbers.add(new ModelNumber("7024W", ModelNumber.Carriers.TMOBILE, ModelSupport.SUPPORTED));
    }

    @Override
    public String getModelNumber() {
        // Build.MODEL carries no model code here, so the exact marketing string is mapped to
        // "7024W", matching the variant registered above. The match ignores case, so "alcatel one
        // touch fierce" also works. Any other value, including null, falls through to the parent.
        if ("ALCATEL ONE TOUCH Fierce".equalsIgnoreCase(Build.MODEL)) {
            return "7024W";
        }

        return super.getModelNumber();
    }

    @Override
    public List<Integer> getLedColors() {
        // Builds a new list on each call with white as its only entry, matching the white
        // instructions below.
        List<Integer> result = new ArrayList<Integer>();
        result.add(Color.WHITE);
        return result;
    }

    @Override
    public String getLedInstructions() {
        Context appContext = ProDiagnosticsCore.getInstance().getApplicationContext();
        // Loads the white LED instructions through the singleton's application context, so the
        // core must be initialised first.
        return appContext.getResources().getString(R.string.led_test_initial_instructions_white);
    }

    @Override
    public VolumeButtonsPosition getVolumeButtonsPosition() {
        return VolumeButtonsPosition.RIGHT;
    }

    @Override
    public String getBasebandVersionReadLocation() {
        return "gsm.version.baseband";
    }

    @Override
    public boolean hasRemovableBattery() {
        return true;
    }

    @Override
    public String getBuildNumberReadLocation() {
        return "ro.build.display.id";
    }

    @Override
    public String getCommercialName() {
        return "One Touch Fierce";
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
        return "alcatel_one_touch_fierce";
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
    public int getUsbMaximumRefreshTime() {
        // A fixed maximum USB refresh time of 1000 for this model, replacing the parent's value.
        return 1000;
    }

    @Override
    public boolean doesLedRequiresUsbUnplug() {
        // The LED test on this model requires the USB cable to be unplugged first.
        return true;
    }

    @Override
    public boolean verifyUsbStateIntent() {
        // Turns on checking of the USB state intent for this device.
        return true;
    }

    @Override
    public boolean doesSoftkeyBacklightRequiresScreenTouch() {
        // The softkey backlight test on this model needs a screen touch rather than a button
        // press.
        return true;
    }

    @Override
    public int getMediaButtonTestKeyCode() {
        // The media button test listens for KEYCODE_MEDIA_PLAY_PAUSE, so a headset sending a
        // different media key code would not be recognised by it.
        return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    }
}

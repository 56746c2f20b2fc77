/*
 * Supplies the lists of test types a diagnostics wizard can offer, and a display label for each.
 * Sensor tests are a fixed list, while feature tests start from a common set and then add extras
 * based on `Build.MANUFACTURER`, plus a device-type check on Samsung. `getTestName` resolves a
 * type to a string resource id through a map that is built on first use and then kept for later
 * calls. Every type either list can return has an entry in that map.
 */
package com.raltevex.prodiagnosticscore.framework.test;

import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizardTestTypes extends TestTypes {
    /**
     * Holds the cached type-to-label map; it stays null until the first `getLabelResourceMap` call
     * fills it.
     */
    private static Map<TestType,Integer> labelResourceMap = null;

    /**
     * Builds a new list on each call with the same 11 sensor types in the same order, with no
     * device checks, so callers may change the result freely.
     */
    public static List<TestType> getAllSensorTests() {
        List<TestType> sensorTests = new ArrayList<TestType>();

        sensorTests.add(TestType.ACCELEROMETER_SENSOR);
        sensorTests.add(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
        sensorTests.add(TestType.MAGNETOMETER_SENSOR);
        sensorTests.add(TestType.LIGHT_SENSOR);
        sensorTests.add(TestType.PROXIMITY_SENSOR);
        sensorTests.add(TestType.PROXIMITY_AND_LIGHT_SENSOR);
        sensorTests.add(TestType.GYROSCOPE_SENSOR);
        sensorTests.add(TestType.MOTION_SENSORS);
        sensorTests.add(TestType.PRESSURE_SENSOR);
        sensorTests.add(TestType.TEMPERATURE_SENSOR);
        sensorTests.add(TestType.HUMIDITY_SENSOR);

        return sensorTests;
    }

    /**
     * Always starts with 21 general types, then appends manufacturer blocks, with the three
     * loopback types last. For example, a Samsung tablet gets 21+7+1+3 = 32 entries, an LG device
     * gets 21+2+3 = 26, and an unlisted manufacturer gets only the 21.
     */
    public static List<TestType> getAllFeatureTests() {
        List<TestType> tests = new ArrayList<TestType>();

        //general tests
        tests.add(TestType.NFC);
        tests.add(TestType.WIFI);
        tests.add(TestType.BLUETOOTH);
        tests.add(TestType.CONNECTIVITY);
        tests.add(TestType.BACK_CAMERA);
        tests.add(TestType.FRONT_CAMERA);
        tests.add(TestType.BACK_CAMERA_2);
        tests.add(TestType.FRONT_CAMERA_2);
        tests.add(TestType.FLASH);
        tests.add(TestType.MICROPHONE_2);
        tests.add(TestType.MICROPHONE_3);
        tests.add(TestType.INFRARED);
        tests.add(TestType.LED);
        tests.add(TestType.GPS);
        tests.add(TestType.DEVICE_PROTECTION);
        tests.add(TestType.BACK_BUTTON);
        tests.add(TestType.HOME_BUTTON);
        tests.add(TestType.MENU_BUTTON);
        tests.add(TestType.SEARCH_BUTTON);
        tests.add(TestType.TASK_MANAGER_BUTTON);
        tests.add(TestType.SD_CARD);

        //samsung tests
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            tests.add(TestType.FIND_MY_MOBILE);
            tests.add(TestType.GESTURE_SENSOR);
            tests.add(TestType.GESTURE_SENSOR_MANUAL);
            tests.add(TestType.HOVER);
            tests.add(TestType.S_PEN);
            tests.add(TestType.ACTIVE_BUTTON);
            tests.add(TestType.PAINT_EDGE);

            // The device descriptor is only looked up on Samsung devices, and only a `TABLET` type
            // adds `GRIP_SENSOR`.
            DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

            if (descriptor.getDeviceType().equals(DeviceDescriptor.DeviceType.TABLET)) {
                tests.add(TestType.GRIP_SENSOR);
            }
        }

        //lg tests
        if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
            tests.add(TestType.QUICKCLIP_BUTTON);
            tests.add(TestType.BACK_LED_RING);
        }

        //htc tests
        if (Build.MANUFACTURER.equalsIgnoreCase("htc")){
            tests.add(TestType.HTC_MICROPHONES_TEST);
            tests.add(TestType.SECONDARY_BACK_CAMERA);
        }

        //sony tests
        if (Build.MANUFACTURER.equalsIgnoreCase("sony")){
            tests.add(TestType.CAMERA_BUTTON);
            tests.add(TestType.FOCUS_BUTTON);
        }

        //microphone tests
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") || Build.MANUFACTURER.equalsIgnoreCase("lge") ||
                Build.MANUFACTURER.equalsIgnoreCase("zte")) {
            tests.add(TestType.MICROPHONE_1_LOOPBACK);
            tests.add(TestType.MICROPHONE_2_LOOPBACK);
            tests.add(TestType.MICROPHONE_3_LOOPBACK);
        }

        return tests;
    }

    /**
     * Returns the string resource id mapped to the type, or null for a type with no entry, since
     * `HashMap.get` returns null for an absent key. Callers must check for null before using the
     * result as a resource id.
     */
    public static Integer getTestName(TestType testType) {
        return getLabelResourceMap().get(testType);
    }

    /**
     * A type added to either list method needs an entry here, or `getTestName` returns null for
     * it. `BACK_CAMERA_2` and `SECONDARY_BACK_CAMERA` share `secondary_back_camera_test_label`, so
     * both show the same label.
     */
    private static Map<TestType,Integer> createLabelResourceMap() {
        Map<TestType,Integer> map = new HashMap<TestType,Integer>();

        map.put(TestType.ACCELEROMETER_SENSOR, R.string.accelerometer_test_label);
        map.put(TestType.ACCELEROMETER_MAGNETOMETER_SENSOR, R.string.accelerometer_magnetometer_test_label);
        map.put(TestType.MAGNETOMETER_SENSOR, R.string.magnetometer_test_label);
        map.put(TestType.LIGHT_SENSOR, R.string.light_sensor_test_label);
        map.put(TestType.PROXIMITY_SENSOR, R.string.proximity_sensor_test_label);
        map.put(TestType.PROXIMITY_AND_LIGHT_SENSOR, R.string.proximity_and_light_sensor_test_label);
        map.put(TestType.GYROSCOPE_SENSOR, R.string.gyroscope_test_label);
        map.put(TestType.MOTION_SENSORS, R.string.motion_sensors_test_label);
        map.put(TestType.PRESSURE_SENSOR, R.string.pressure_sensor_test_label);
        map.put(TestType.TEMPERATURE_SENSOR, R.string.temperature_sensor_test_label);
        map.put(TestType.HUMIDITY_SENSOR, R.string.relative_humidity_sensor_test_label);

        map.put(TestType.NFC, R.string.nfc_test_label);
        map.put(TestType.WIFI, R.string.wifi_test_label);
        map.put(TestType.BLUETOOTH, R.string.bluetooth_test_label);
        map.put(TestType.CONNECTIVITY, R.string.connectivity_test_label);
        map.put(TestType.BACK_CAMERA, R.string.back_camera_test_label);
        map.put(TestType.FRONT_CAMERA, R.string.front_camera_test_label);
        map.put(TestType.BACK_CAMERA_2, R.string.secondary_back_camera_test_label);
        map.put(TestType.FRONT_CAMERA_2, R.string.front_camera_2_test_label);
        map.put(TestType.FLASH, R.string.flash_test_label);
        map.put(TestType.MICROPHONE_2, R.string.secondary_microphone);
        map.put(TestType.MICROPHONE_3, R.string.tertiary_microphone);
        map.put(TestType.INFRARED, R.string.infrared_emitter_test_label);
        map.put(TestType.LED, R.string.led_test_label);
        map.put(TestType.GPS, R.string.gps_test_label);
        map.put(TestType.DEVICE_PROTECTION, R.string.device_protection_test_label);
        map.put(TestType.BACK_BUTTON, R.string.back_button_test_label);
        map.put(TestType.HOME_BUTTON, R.string.home_button_test_label);
        map.put(TestType.MENU_BUTTON, R.string.menu_button_test_label);
        map.put(TestType.SEARCH_BUTTON, R.string.search_button_test_label);
        map.put(TestType.TASK_MANAGER_BUTTON, R.string.task_manager_button_test_label);
        map.put(TestType.SD_CARD, R.string.sd_card_test_label);

        map.put(TestType.FIND_MY_MOBILE, R.string.find_my_mobile_test_label);
        map.put(TestType.GESTURE_SENSOR, R.string.gesture_sensor_test_label);
        map.put(TestType.GESTURE_SENSOR_MANUAL, R.string.gesture_sensor_manual_test_label);
        map.put(TestType.HOVER, R.string.lcd_hover_paint_test_label);
        map.put(TestType.S_PEN, R.string.spen_test_label);
        map.put(TestType.ACTIVE_BUTTON, R.string.active_button_test_label);
        map.put(TestType.PAINT_EDGE, R.string.edge_screen_paint_test_label);
        map.put(TestType.GRIP_SENSOR, R.string.grip_sensor_test_label);

        map.put(TestType.QUICKCLIP_BUTTON, R.string.quick_clip_button_test_label);
        map.put(TestType.BACK_LED_RING, R.string.back_led_ring_test_label);

        map.put(TestType.HTC_MICROPHONES_TEST, R.string.htc_microphones_test_label);
        map.put(TestType.SECONDARY_BACK_CAMERA, R.string.secondary_back_camera_test_label);

        map.put(TestType.CAMERA_BUTTON, R.string.camera_button_test_label);
        map.put(TestType.FOCUS_BUTTON, R.string.focus_button_test_label);

        map.put(TestType.MICROPHONE_1_LOOPBACK, R.string.main_microphone_loopback_test_label);
        map.put(TestType.MICROPHONE_2_LOOPBACK, R.string.secondary_microphone_loopback_test_label);
        map.put(TestType.MICROPHONE_3_LOOPBACK, R.string.tertiary_microphone_loopback_test_label);

        return map;
    }

    /**
     * Creates the map on the first call and returns that same instance on every later call.
     */
    private static Map<TestType,Integer> getLabelResourceMap() {
        if (labelResourceMap == null) {
            labelResourceMap = createLabelResourceMap();
        }

        return labelResourceMap;
    }
}

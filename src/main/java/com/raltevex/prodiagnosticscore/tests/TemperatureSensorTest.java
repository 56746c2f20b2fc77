/*
 * Runs the shared simple-sensor test flow against the ambient temperature sensor. init sets the
 * labels, the images and a default pass range. The overriding getters then give the base class the
 * sensor type, timeout, sample count, display format and limits it reads. The limits are stored as
 * int fields, so any limit passed through the setters is truncated toward zero.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class TemperatureSensorTest extends SimpleSensorTest {

    private DeviceDescriptor deviceDescriptor;
    private int lowerLimit;
    private int upperLimit;

    @Override
    public void init() {
        super.init();
        // The descriptor is kept in a field because getSensorTimeout reads it later, so init must
        // run before the timeout is asked for.
        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.temperature_sensor_test_label);
        setDescription(R.string.temperature_sensor_test_description);

        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_temperature_sensor.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_temperature_sensor.png"));
        setDetailsImage("images/test_panels/temperature_sensor_test.png");

        // These defaults apply until setSensorLowerLimit or setSensorUpperLimit replaces them.
        lowerLimit = 800;
        upperLimit = 1200;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.TEMPERATURE_SENSOR;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    protected long getSensorTimeout() {
        return deviceDescriptor.getTemperatureSensorValueTimeout();
    }


    @Override
    protected int getNumberOfSampleToAverage() {
        // A single reading is taken, so no averaging happens.
        return 1;
    }


    @Override
    protected String getSensorFormat() {
        return getContext().getString(R.string.temperature_sensor_test_display_value);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected int getSensorType() {
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
    }


    @Override
    protected float getSensorLowerLimit() {
        return lowerLimit;
    }


    @Override
    protected float getSensorUpperLimit() {
        return upperLimit;
    }


    @Override
    protected void setSensorLowerLimit(float limit) {
        // The cast drops the fraction, e.g. 850.7 is stored as 850 and -3.9 as -3.
        lowerLimit = (int) limit;
    }


    @Override
    protected void setSensorUpperLimit(float limit) {
        upperLimit = (int) limit;
    }

}

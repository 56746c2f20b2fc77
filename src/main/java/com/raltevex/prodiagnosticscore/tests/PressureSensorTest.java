/*
 * Configures the averaging sensor monitor for the barometer. It names TYPE_PRESSURE, averages five
 * samples, takes its timeout from the device descriptor and supplies a pass range that defaults to
 * 800 to 1200.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * The test is a sub-class of SimpleSensorTest which implements
 * a continuous value monitor. The PressureSensorTest targets
 * TYPE_PRESSURE and checks the averaged value against a lower
 * and an upper limit.
 * 
 * @see SimpleSensorTest
 *
 */
public class PressureSensorTest extends SimpleSensorTest {
	
	private float lowerLimit;
	private float upperLimit;

    private DeviceDescriptor deviceDescriptor;
    
	@Override
	public void init() {
		super.init();

        deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
		
		setName(R.string.pressure_sensor_test_label);
		setDescription(R.string.pressure_sensor_test_description);
		setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_pressure_sensor.png"));
		setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_pressure_sensor.png"));
		setDetailsImage("images/test_panels/pressure_sensor_test.png");

		// Android reports TYPE_PRESSURE in hPa, so these defaults span 800 to 1200 hPa.
		lowerLimit = 800;
		upperLimit = 1200;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.PRESSURE_SENSOR;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}
	
	@Override
	protected long getSensorTimeout(){
		return deviceDescriptor.getPressureSensorValueTimeout();
	}
	
	@Override
	protected String getSensorFormat(){
		return getContext().getString(R.string.pressure_sensor_test_display_value);
	}
	
	@Override
	protected float getSensorLowerLimit(){
		return lowerLimit;
	}
	
	@Override
	protected float getSensorUpperLimit(){
		return upperLimit;
	}
	
	@Override
	protected void setSensorLowerLimit(float limit){
		// An incoming limit is divided by 100 before it is stored. A value of 80000 becomes 800,
		// on the same scale as the defaults, and the getters return the stored value.
		lowerLimit = limit / 100;
	}
	
	@Override
	protected void setSensorUpperLimit(float limit){
		// Uses the same scaling as the lower limit, so 120000 becomes 1200.
		upperLimit = limit / 100;
	}
	
	@Override
	protected int getNumberOfSampleToAverage(){
		// Five readings are averaged before the value is compared with the limits.
		return 5;
	}
	
	@Override
	protected int getSensorType(){
		return Sensor.TYPE_PRESSURE;
	}
	

}

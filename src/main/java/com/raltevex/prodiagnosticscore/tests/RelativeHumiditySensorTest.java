/*
 * Configures the shared sensor test for the relative humidity sensor: the parent class reads the
 * sensor type, timeout, display format, sample count and acceptable range through the overridden
 * hooks. The range starts at 0 to 100 in init and can be replaced through the limit setters. The
 * timeout and icons come from the device descriptor fetched in init.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.annotation.SuppressLint;
import android.hardware.Sensor;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class RelativeHumiditySensorTest extends SimpleSensorTest {
  //Instance variables
  private DeviceDescriptor deviceDescriptor;
  /**
   * Default bounds are set in init, and the setters overwrite them.
   */
  private float lowerLimit;
  private float upperLimit;

  
  @Override
  public void init() {
    super.init();
    
    // Kept for getSensorTimeout, which therefore relies on init having run.
    deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
    setName(R.string.relative_humidity_sensor_test_label);
    setDescription(R.string.relative_humidity_sensor_test_description);
    setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_relative_humidity_sensor.png"));
    setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_relative_humidity_sensor.png"));
    setDetailsImage("images/test_panels/relative_humidity_sensor_test.png");
    
    //Set the limits
    lowerLimit = 0.0f;
    upperLimit = 100.0f;
  }
  
  
  @Override
  protected long getSensorTimeout(){
    return deviceDescriptor.getRelativeHumiditySensorValueTimeout();
  }

  @Override
  protected String getSensorFormat() {
    return getContext().getString(R.string.relative_humidity_sensor_test_display_value);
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
  protected void setSensorLowerLimit(float lowerLimit) {
    this.lowerLimit = lowerLimit;
  }

  @Override
  protected void setSensorUpperLimit(float upperLimit) {
    this.upperLimit = upperLimit ;
  }

  
  @Override
  public TestTypes.TestType getTestType() {
    return TestTypes.TestType.HUMIDITY_SENSOR;
  }

  /**
   * The sensor constant is inlined at build time, so lint's newer-API warning is suppressed.
   */
  @SuppressLint("InlinedApi")
  @Override
  protected int getSensorType() {
    return Sensor.TYPE_RELATIVE_HUMIDITY;
  }
  
  
  @Override
  public Test.TestSupport getTestSupport() {
    return Test.TestSupport.ENABLED;
  }
  
  
  /**
   * A single reading is used, so nothing is averaged.
   */
  @Override
  protected int getNumberOfSampleToAverage() {
    return 1;
  }


}

/*
 * Gives the framework a fixed description of the Droid Ultra (XT1080, Verizon). The constructor
 * mirrors the Droid Turbo's test list: the headset volume test is removed and keys, softkey
 * backlight, sensors, NFC, radios and cameras are added. On top of that it adds a pressure sensor
 * test. Every override returns a constant, including a 1280 display height, and none reads device
 * state.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaDroidUltraDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   public MotorolaDroidUltraDeviceDescriptor(DeviceDescriptor superDescriptor, Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);

      // Removing volume test..
      removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);

      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.MICROPHONE_2);
      addTestType(TestTypes.TestType.BACK_BUTTON);
      addTestType(TestTypes.TestType.HOME_BUTTON);
      addTestType(TestTypes.TestType.TASK_MANAGER_BUTTON);
      addTestType(TestTypes.TestType.SOFTKEY_BACKLIGHT);
      addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
      addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
      addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
      addTestType(TestTypes.TestType.LIGHT_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
      addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
      addTestType(TestTypes.TestType.MOTION_SENSORS);
      // Pressure is the one test this list adds beyond the Droid Turbo's.
      addTestType(TestTypes.TestType.PRESSURE_SENSOR);
      addTestType(TestTypes.TestType.NFC);

      addTestType(TestTypes.TestType.WIFI);
      addTestType(TestTypes.TestType.BLUETOOTH);
      addTestType(TestTypes.TestType.CONNECTIVITY);

      addTestType(TestTypes.TestType.BACK_CAMERA);
      addTestType(TestTypes.TestType.FRONT_CAMERA);
      addTestType(TestTypes.TestType.FLASH);

      // The only model entry; model detection is left to the parent since getModelNumber is not
      // overridden.
      modelNumbers.add(new ModelNumber("XT1080", ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
   }

   @Override
   public boolean skipFrontCameraAutoFocus()
   {
      return true;
   }
   
   @SuppressLint("NewApi")
   @Override
   public int getDisplayHeight()
   {
      // A fixed height with no display query, the same value as the RAZR HD.
      return 1280;
   }
   
   @Override
   public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
   {
      return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
   }

   @Override
   public String getCommercialName()
   {
      return "Droid Ultra";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }

   @Override
   public String getPath()
   {
      return "motorola_droid_ultra";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Null for software version, software number and build number; only the baseband location is
      // named.
      return null;
   }

   @Override
   public String getSoftwareNumberReadLocation()
   {
      return null;
   }

   @Override
   public String getBasebandVersionReadLocation()
   {
      return "gsm.version.baseband";
   }

   @Override
   public String getBuildNumberReadLocation()
   {
      return null;
   }

   @Override
   public int getProximitySensorThreshold()
   {
      return 3;
   }
}

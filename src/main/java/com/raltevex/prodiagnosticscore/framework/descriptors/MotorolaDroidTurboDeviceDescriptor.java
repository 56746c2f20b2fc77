/*
 * Gives the framework a fixed description of the Droid Turbo (XT1254, Verizon). The constructor
 * removes the headset volume test and adds storage, a second microphone, and back, home and task
 * manager key tests with a softkey backlight test. It also adds motion, light and proximity
 * sensors, NFC, radios and cameras. All overrides return constants, including a 2560 display
 * height; nothing is read from the device.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaDroidTurboDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   public MotorolaDroidTurboDeviceDescriptor(DeviceDescriptor superDescriptor, Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);

      // Removing volume test..
      removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);

      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.MICROPHONE_2);
      // Key tests here are back, home and task manager plus the softkey backlight, not the menu
      // and search keys the original RAZR adds.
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
      addTestType(TestTypes.TestType.NFC);

      addTestType(TestTypes.TestType.WIFI);
      addTestType(TestTypes.TestType.BLUETOOTH);
      addTestType(TestTypes.TestType.CONNECTIVITY);

      addTestType(TestTypes.TestType.BACK_CAMERA);
      addTestType(TestTypes.TestType.FRONT_CAMERA);
      addTestType(TestTypes.TestType.FLASH);

      // The only model entry; with no getModelNumber override, the reported model comes from the
      // parent.
      modelNumbers.add(new ModelNumber("XT1254", ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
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
      // A fixed height of 2560 with no display query; hasNavigationBar is not overridden here, so
      // the parent's value applies.
      return 2560;
   }
   
   @Override
   public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
   {
      return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
   }

   @Override
   public String getCommercialName()
   {
      return "Droid Turbo";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }

   @Override
   public String getPath()
   {
      return "motorola_droid_turbo";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Null for the software version, software number and build number locations; baseband uses
      // gsm.version.baseband.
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

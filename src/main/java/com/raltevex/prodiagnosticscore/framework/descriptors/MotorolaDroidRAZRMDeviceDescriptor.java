/*
 * Gives the framework a fixed description of the Droid RAZR M (XT907, Verizon). The constructor
 * removes the headset volume test and adds storage, LED, SD card, a manual second-microphone test,
 * sensors, NFC, radios and cameras. Every override returns a constant; none reads the device. It
 * reports a navigation bar and a 960 display height, and it leaves hideNavigationBar to the
 * parent.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaDroidRAZRMDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   public MotorolaDroidRAZRMDeviceDescriptor(DeviceDescriptor superDescriptor, Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);

      // Removing volume test..
      removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);

      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.LED);

      addTestType(TestTypes.TestType.SD_CARD);
      // MICROPHONE_2_MANUAL is used here, where the other Droid descriptors add MICROPHONE_2.
      addTestType(TestTypes.TestType.MICROPHONE_2_MANUAL);

      addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
      addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
      addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
      addTestType(TestTypes.TestType.LIGHT_SENSOR);

      addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);

      addTestType(TestTypes.TestType.NFC);

      addTestType(TestTypes.TestType.WIFI);
      addTestType(TestTypes.TestType.BLUETOOTH);
      addTestType(TestTypes.TestType.CONNECTIVITY);

      addTestType(TestTypes.TestType.BACK_CAMERA);
      addTestType(TestTypes.TestType.FRONT_CAMERA);
      addTestType(TestTypes.TestType.FLASH);

      // Single supported Verizon entry; the class has no getModelNumber override, so the parent
      // decides what the device reports.
      modelNumbers.add(new ModelNumber("XT907", ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
   }

   @Override
   public boolean skipFrontCameraAutoFocus()
   {
      return true;
   }
   
   @Override
   public boolean hasNavigationBar()
   {
      // hideNavigationBar is not overridden, so whether the bar is hidden comes from the parent.
      return true;
   }

   @SuppressLint("NewApi")
   @Override
   public int getDisplayHeight()
   {
      // A constant height with no display query, smaller than the 1280 used by the RAZR HD.
      return 960;
   }
   
   @Override
   public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
   {
      return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
   }

   @Override
   public String getCommercialName()
   {
      return "Droid RAZR M";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }

   @Override
   public String getPath()
   {
      return "motorola_droid_razr_m";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Null for software version, software number and build number; only the baseband location is
      // given.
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

/*
 * Gives the framework a fixed description of the Droid RAZR HD. The constructor drops the headset
 * volume test and adds storage, SD card, a wide sensor set (gyroscope, motion and pressure
 * included), NFC, radios and cameras. It then registers a Verizon model entry. No override reads
 * device state; each returns a constant. Unlike the other descriptors here, it asks for the
 * navigation bar to be hidden.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaDroidRAZRHDDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   public MotorolaDroidRAZRHDDeviceDescriptor(DeviceDescriptor superDescriptor, Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);

      // Removing volume test..
      removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);

      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.MICROPHONE_2);
      addTestType(TestTypes.TestType.SD_CARD);

      addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
      addTestType(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
      addTestType(TestTypes.TestType.MAGNETOMETER_SENSOR);
      addTestType(TestTypes.TestType.LIGHT_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
      addTestType(TestTypes.TestType.GYROSCOPE_SENSOR);
      addTestType(TestTypes.TestType.MOTION_SENSORS);
      addTestType(TestTypes.TestType.PRESSURE_SENSOR);
      
      addTestType(TestTypes.TestType.NFC);

      addTestType(TestTypes.TestType.WIFI);
      addTestType(TestTypes.TestType.BLUETOOTH);
      addTestType(TestTypes.TestType.CONNECTIVITY);

      addTestType(TestTypes.TestType.BACK_CAMERA);
      addTestType(TestTypes.TestType.FRONT_CAMERA);
      addTestType(TestTypes.TestType.FLASH);

      // The stored model string is the marketing name "DROID RAZR HD" rather than an XT-style code
      // like the other descriptors use, and no getModelNumber override maps anything to it.
      modelNumbers.add(new ModelNumber("DROID RAZR HD", ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
   }

   @Override
   public boolean skipFrontCameraAutoFocus()
   {
      return true;
   }
   
   @Override
   public boolean hasNavigationBar()
   {
      return true;
   }
   
   @Override
   public boolean hideNavigationBar()
   {
      // Both this and hasNavigationBar return true; among the descriptors shown, only this one
      // also hides the bar.
      return true;
   }

   @SuppressLint("NewApi")
   @Override
   public int getDisplayHeight()
   {
      // The height is a constant, not a query of the display; the shown descriptors report 960,
      // 1280 or 2560 depending on the model.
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
      return "Droid RAZR HD";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }

   @Override
   public String getPath()
   {
      return "motorola_droid_razr_hd";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Null here and in the software number and build number getters; the baseband version alone
      // is read from gsm.version.baseband.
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

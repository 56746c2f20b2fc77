/*
 * Gives the framework a fixed description of the unlocked Moto G 3rd Gen (XT1540). The constructor
 * keeps the inherited headset volume test and adds storage, voice recognition, accelerometer,
 * magnetometer, light and proximity sensors, radios, cameras and flash. getModelNumber turns the
 * Build.MODEL value "MotoG3" into the XT code. Every other override returns a constant.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaMotoG3rdGenDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   static final public String UNLOCKED = "XT1540";

   // Value reported in Build.MODEL by this device
   static final public String DEVICE_NAME = "MotoG3";

   public MotorolaMotoG3rdGenDeviceDescriptor(DeviceDescriptor superDescriptor,
                                               Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);

      // No removeTestType call and no SD card test, unlike the Moto E descriptor, which adds one.
      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.VOICE_RECOGNITION);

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
      addTestType(TestTypes.TestType.FRONT_CAMERA);
      addTestType(TestTypes.TestType.FLASH);
      
      // The only model entry, marked with the unlocked carrier and supported.
      modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.SUPPORTED));
   }

   @Override
   public boolean skipFrontCameraAutoFocus()
   {
      return true;
   }
   
   @Override
   public DeviceDescriptor.VolumeButtonsPosition getVolumeButtonsPosition()
   {
      return DeviceDescriptor.VolumeButtonsPosition.RIGHT;
   }

   @Override
   public String getCommercialName()
   {
      return "Moto G 3rd Gen";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }
   
   @Override
   public String getModelNumber()
   {  
      // The match ignores case, so "MOTOG3" also returns XT1540; a null or different Build.MODEL
      // falls through to super.getModelNumber().
      if(DEVICE_NAME.equalsIgnoreCase(Build.MODEL))
      {
         return UNLOCKED;
      }
      return super.getModelNumber();
   }

   @Override
   public String getPath()
   {
      return "motorola_moto_g_3rd_gen";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Null for software version, software number and build number; only the baseband location is
      // provided.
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
   
   @Override
   public boolean hasNavigationBar()
   {
      // Reports a navigation bar, with hiding left to the parent's hideNavigationBar.
      return true;
   }
}

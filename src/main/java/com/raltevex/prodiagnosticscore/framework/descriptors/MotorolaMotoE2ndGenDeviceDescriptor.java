/*
 * Gives the framework a fixed description of the unlocked Moto E 2nd Gen (XT1527). The constructor
 * keeps the inherited headset volume test and adds storage, voice recognition, SD card,
 * accelerometer, light and proximity sensors, radios and both cameras. getModelNumber maps the
 * Build.MODEL value this phone reports to the XT code. Every other override returns a constant.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;
import android.os.Build;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaMotoE2ndGenDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   /**
    * Used both for the ModelNumber entry and as getModelNumber's answer when Build.MODEL matches
    * DEVICE_NAME.
    */
   static final public String UNLOCKED = "XT1527";

   // Value reported in Build.MODEL by this device
   static final public String DEVICE_NAME = "MotoE2(4G-LTE)";

   public MotorolaMotoE2ndGenDeviceDescriptor(DeviceDescriptor superDescriptor,
                                               Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);

      // No removeTestType call here, so the inherited headset volume test stays in; there is also
      // no magnetometer or flash test.
      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.VOICE_RECOGNITION);
      addTestType(TestTypes.TestType.SD_CARD);
      addTestType(TestTypes.TestType.ACCELEROMETER_SENSOR);
      addTestType(TestTypes.TestType.LIGHT_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_SENSOR);
      addTestType(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);

      addTestType(TestTypes.TestType.WIFI);
      addTestType(TestTypes.TestType.BLUETOOTH);
      addTestType(TestTypes.TestType.CONNECTIVITY);

      addTestType(TestTypes.TestType.BACK_CAMERA);
      addTestType(TestTypes.TestType.FRONT_CAMERA);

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
      return "Moto E 2nd Gen";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }
   
   @Override
   public String getModelNumber()
   {  
      // equalsIgnoreCase is called on the constant, so a null Build.MODEL gives false rather than
      // an exception. "motoe2(4g-lte)" matches as well, and any other value goes to
      // super.getModelNumber().
      if(DEVICE_NAME.equalsIgnoreCase(Build.MODEL))
      {
         return UNLOCKED;
      }
      return super.getModelNumber();
   }

   @Override
   public String getPath()
   {
      return "motorola_moto_e_2nd_gen";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Null for software version, software number and build number; baseband comes from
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
   
   @Override
   public boolean hasNavigationBar()
   {
      // Reports a navigation bar; hideNavigationBar is left to the parent.
      return true;
   }
}

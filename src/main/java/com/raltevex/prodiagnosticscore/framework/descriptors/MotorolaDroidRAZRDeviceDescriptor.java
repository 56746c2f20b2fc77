/*
 * Describes the original Droid RAZR to the diagnostics framework. The constructor takes the test
 * list inherited from PhoneDeviceDescriptor, removes the headset volume test, adds this phone's
 * tests and registers the XT912 Verizon model. The overrides return fixed hardware facts such as
 * button side, names, storage path, delays and where to read the baseband version. getModelNumber
 * is the one method with logic: it reads the full build version property through
 * ProDiagnosticsCore and falls back to the parent's answer.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class MotorolaDroidRAZRDeviceDescriptor
   extends PhoneDeviceDescriptor
{
   /**
    * Shared by the ModelNumber entry in the constructor and the substring check in getModelNumber,
    * so changing it changes both.
    */
   static final public String VERIZON = "XT912";

   public MotorolaDroidRAZRDeviceDescriptor(DeviceDescriptor superDescriptor, Context ctx)
   {
      // *MUST* be first line
      super(superDescriptor, ctx);
      
      // Removing volume test..
      removeTestType(TestTypes.TestType.HEADSET_VOLUME_BUTTON);

      // The list is extended after super(...) has run and the volume test is gone: storage, LED,
      // SD card, second microphone, the four hardware keys, motion, light and proximity sensors,
      // radios, and both cameras with flash.
      addTestType(TestTypes.TestType.INTERNAL_STORAGE);
      addTestType(TestTypes.TestType.LED);
      addTestType(TestTypes.TestType.SD_CARD);
      addTestType(TestTypes.TestType.MICROPHONE_2);
      addTestType(TestTypes.TestType.MENU_BUTTON);
      addTestType(TestTypes.TestType.HOME_BUTTON);
      addTestType(TestTypes.TestType.BACK_BUTTON);
      addTestType(TestTypes.TestType.SEARCH_BUTTON);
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

      // The only model entry, tied to the Verizon carrier and marked supported.
      modelNumbers.add(new ModelNumber(VERIZON, ModelNumber.Carriers.VERIZON, ModelSupport.SUPPORTED));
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
      return "Droid RAZR";
   }

   @Override
   public String getDeviceManufacturer()
   {
      return "Motorola";
   }

   @Override
   public int getMinimumBacklightChangeDelay()
   {
      // Of the descriptors shown, only this one overrides the backlight change delay; the constant
      // is returned as-is.
      return 1750;
   }

   @Override
   public String getModelNumber()
   {
      // Attempt to query the FULL name including verizon
      String name = "";
      // name starts as an empty string so that, if the property read throws, the contains check
      // below is false and the parent's model number is used.
      try
      {
         name = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("ro.build.version.full", logger);
      }
      catch (Exception e)
      {
         // No real-way to recover.
      }
      // This is a substring match: a value such as "A.XT912.B" returns XT912, and any value
      // without it goes to super.getModelNumber().
      if (name.contains(VERIZON))
      {
         return VERIZON;
      }
      return super.getModelNumber();
   }

   @Override
   public boolean doesSdCardRequiresUsbUnplug()
   {
      return true;
   }

   @Override
   public String getPath()
   {
      return "motorola_droid_razr";
   }

   @Override
   public String getSoftwareVersionReadLocation()
   {
      // Software version, software number and build number locations are all null; only the
      // baseband version has a property name, gsm.version.baseband.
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
   public boolean hasEmbeddedSim()
   {
      return true;
   }
}

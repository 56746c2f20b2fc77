/*
 * Collects brand, carrier, identifiers, OS versions and storage into a Device element. The
 * constructor creates and appends every child in a fixed order, so the XML layout does not depend
 * on which values are found. setData then fills them from the device descriptor, telephony,
 * settings, Wi-Fi, Bluetooth, Build and system properties. Most identifiers and versions are added
 * only when a value is available, and several lookups swallow failures, so a missing source leaves
 * its entries out instead of aborting the fill.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.IMEIMEIDUtils;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.prodiagnosticscore.utils.StorageUtils;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Device node in result xml
 */
public class DeviceElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Device";

    public static final String SUPPORT_LEVEL_ELEMENT = "SupportLevel";

    public static final String BRAND_ELEMENT_NAME = "Brand";
    public static final String MANUFACTURER_ELEMENT_NAME = "Manufacturer";
    public static final String COMMERCIALNAME_ELEMENT_NAME = "CommercialName";
    public static final String MODELIDENTIFIERS_ELEMENT_NAME = "ModelIdentifiers";
    public static final String MODELNUMBER_STRING = "ModelNumber";
    public static final String DEVICECOLOR_STRING = "DeviceColor";
    public static final String PLATFORM_ELEMENT_NAME = "Platform";

    public static final String PLATFORM_STRING = "ANDROID";

    /**
     * Addresses equal to this value are skipped, since Android reports it when the real hardware
     * address is withheld from apps.
     */
    public static final String PROTECTED_MAC_ADDRESS = "02:00:00:00:00:00";

    private Element brandElement;
    private Element manufacturerElement;
    private CarrierElement carrierElement;
    private Element commercialNameElement;
    private IdentifiersElement modelIdentifiers;
    private IdentifiersElement deviceIdentifiers;
    private VersionsElement versions;
    private Element platformElement;
    private Element supportLevelElement;
    private StorageListElement storageList;

    /**
     * The child order set here is the output order: Brand, Manufacturer, Carrier, CommercialName,
     * ModelIdentifiers, the device identifiers list, Versions, Platform, SupportLevel and
     * StorageList.
     */
    public DeviceElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        // Brand
        brandElement = document.createElement(BRAND_ELEMENT_NAME);
        rootElement.appendChild(brandElement);

        // Manufacturer
        manufacturerElement = document.createElement(MANUFACTURER_ELEMENT_NAME);
        rootElement.appendChild(manufacturerElement);

        // Carrier
        carrierElement = new CarrierElement(document);
        rootElement.appendChild(carrierElement.getRootElement());

        // CommercialName
        commercialNameElement = document.createElement(COMMERCIALNAME_ELEMENT_NAME);
        rootElement.appendChild(commercialNameElement);

        // ModelIdentifiers
        modelIdentifiers = new IdentifiersElement(document, MODELIDENTIFIERS_ELEMENT_NAME);
        rootElement.appendChild(modelIdentifiers.getRootElement());

        // DeviceIdentifiers
        deviceIdentifiers = new IdentifiersElement(document);
        rootElement.appendChild(deviceIdentifiers.getRootElement());

        // Versions
        versions = new VersionsElement(document);
        rootElement.appendChild(versions.getRootElement());

        // Platform
        platformElement = document.createElement(PLATFORM_ELEMENT_NAME);
        rootElement.appendChild(platformElement);

        // Support Level
        supportLevelElement = document.createElement(SUPPORT_LEVEL_ELEMENT);
        rootElement.appendChild(supportLevelElement);

        // StorageList
        storageList = new StorageListElement(document);
        rootElement.appendChild(storageList.getRootElement());
    }

    /**
     * Reads the descriptor from the manager singleton; brand, manufacturer, commercial name, model
     * number and support level come straight from it.
     */
    public void setData(){
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        brandElement.setTextContent(deviceDescriptor.getDeviceBrand());
        manufacturerElement.setTextContent(deviceDescriptor.getDeviceManufacturer());

        try {
            // Any exception from the telephony lookup is caught and ignored, so missing telephony
            // leaves Carrier without children.
            TelephonyManager telephony = (TelephonyManager)(ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));

            // The SIM operator code is the MCC followed by the MNC, split after three characters,
            // so "310260" gives MCC "310" and MNC "260". Codes of three characters or fewer are
            // ignored.
            String networkOperator = telephony.getSimOperator();

            if(networkOperator != null && networkOperator.length() > 3){
                carrierElement.setMCC(networkOperator.substring(0, 3));
                carrierElement.setMNC(networkOperator.substring(3));
                carrierElement.setName(telephony.getSimOperatorName());
            }
        } catch (Exception e) {

        }

        commercialNameElement.setTextContent(deviceDescriptor.getCommercialName());

        // Model Identifiers

        // Model Number
        modelIdentifiers.addIdentifier(DeviceElement.MODELNUMBER_STRING, deviceDescriptor.getModelNumber());

        // Device Color Name
        if(ProDiagnosticsCore.getInstance() != null) {
            // The stored color name defaults to null when unset and is passed on as is.
            modelIdentifiers.addIdentifier(DeviceElement.DEVICECOLOR_STRING, PreferencesManager.getString("deviceColorName", null));
        }

        // Device Identifiers

        // IMEI/MEID/ESN
        if (ProDiagnosticsCore.getInstance() != null && ContextCompat.checkSelfPermission(ProDiagnosticsCore.getInstance().getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // SIM slot 0 is labelled IMEI for a GSM phone type and MEID/ESN for CDMA; other phone
            // types or a null id add nothing. The value 1 is passed for this slot and 2 for the
            // second.
            String deviceIMEIMEIDNumber = IMEIMEIDUtils.getDeviceId(0);
            int phoneType = IMEIMEIDUtils.getPhoneType(0);

            if (deviceIMEIMEIDNumber != null) {
                if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                    deviceIdentifiers.addIdentifier("IMEI", 1, deviceIMEIMEIDNumber);
                } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    deviceIdentifiers.addIdentifier("MEID/ESN", 1, deviceIMEIMEIDNumber);
                }
             }

            // IMEI/MEID - 2  SIM

            if(deviceDescriptor.hasMultiSim()) {
                // The second slot is read only for multi-SIM descriptors, reusing the same
                // variables and labelling rules.
                deviceIMEIMEIDNumber = IMEIMEIDUtils.getDeviceId(1);
                phoneType = IMEIMEIDUtils.getPhoneType(1);

                if (deviceIMEIMEIDNumber != null) {
                    if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                        deviceIdentifiers.addIdentifier("IMEI", 2, deviceIMEIMEIDNumber);
                    } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                        deviceIdentifiers.addIdentifier("MEID/ESN", 2, deviceIMEIMEIDNumber);
                    }
                }
            }
        }

        // ANDROID ID

        try {
            // Exceptions while reading the Android ID are ignored, so the entry is simply missing.
            String androidId = Settings.Secure.getString(ProDiagnosticsCore.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (androidId != null) {
                deviceIdentifiers.addIdentifier("ANDROID ID", androidId);
            }
        } catch (Exception e) {

        }

        if(BuildConfigUtils.isBBRE()) {
            // BBRE builds also get a fixed PIN entry.
            deviceIdentifiers.addIdentifier("PIN", "FFFFFFFF");
        }

        // SERIAL
        if(Build.SERIAL != null){
            // Added whenever Build.SERIAL is non-null, whatever its content.
            deviceIdentifiers.addIdentifier("SERIAL", Build.SERIAL);

            // Device Unique ID
            if(BuildConfigUtils.isBBRE()) {
                // The unique id is the serial prefixed with a fixed run of zeros, so a serial
                // "A1B2" makes the value end in "A1B2".
                deviceIdentifiers.addIdentifier("DeviceUniqueId", "000000000000000000000000000000" + Build.SERIAL);
            }
        }

        // SIM ID
        if(ProDiagnosticsCore.getInstance() != null && ContextCompat.checkSelfPermission(ProDiagnosticsCore.getInstance().getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if(ProDiagnosticsCore.getInstance() != null) {
                // The SIM serial relies on the READ_PHONE_STATE check above, and a null serial
                // adds nothing.
                TelephonyManager telephonyManager = (TelephonyManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                String sid = telephonyManager.getSimSerialNumber();

                if (sid != null) {
                    deviceIdentifiers.addIdentifier("SIM ID", sid);
                }
            }
        }

        // MAC address

        try {
            WifiManager wifiManager = (WifiManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Both MAC lookups share one try block. A NullPointerException ends the block and is
            // ignored, for example when there is no Bluetooth adapter and getDefaultAdapter
            // returns null, and a failure in the Wi-Fi part also skips the Bluetooth address.
            // Other exception types are not caught here.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();

            if (macAddress != null && !macAddress.equals(PROTECTED_MAC_ADDRESS)) {
                deviceIdentifiers.addIdentifier("WIFI MAC", macAddress);
            }

            String bluetoothAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
            if (bluetoothAddress != null && !bluetoothAddress.equals(PROTECTED_MAC_ADDRESS)) {
                deviceIdentifiers.addIdentifier("BLUETOOTH MAC", bluetoothAddress);
            }
        } catch (NullPointerException e) {

        }

        // Versions

        versions.addVersion("CodeName", Build.VERSION.CODENAME);
        // CodeName, Incremental, release and API level are recorded unconditionally, with the API
        // level written as decimal text, for example 28 gives "28".
        versions.addVersion("Incremental", Build.VERSION.INCREMENTAL);
        versions.addVersion("SystemVersion", Build.VERSION.RELEASE);
        versions.addVersion("ApiLevel", Integer.toString(Build.VERSION.SDK_INT));

        // Vendor version strings are read from system properties at locations the descriptor
        // supplies, passing the inherited logger. Each one is added only when the read returns
        // non-null.
        if (ProDiagnosticsCore.getInstance() != null) {
            // Build Number
            String buildNumberVersion = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getBuildNumberReadLocation(), logger);

            if (buildNumberVersion != null) {
                versions.addVersion("BuildNumber", buildNumberVersion);
            }

            // Baseband Version
            String basebandVersion = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getBasebandVersionReadLocation(), logger);

            if (basebandVersion != null) {
                versions.addVersion("BasebandVersion", basebandVersion);
            }

            // Software Number
            String softwareNumberVersion = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getSoftwareNumberReadLocation(), logger);

            if (softwareNumberVersion != null) {
                versions.addVersion("SoftwareNumber", softwareNumberVersion);
            }

            // Software Version
            String softwareVersion = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty(deviceDescriptor.getSoftwareVersionReadLocation(), logger);

            if (softwareVersion != null) {
                versions.addVersion("SoftwareVersion", softwareVersion);
            }
        }

        // Platform
        platformElement.setTextContent(PLATFORM_STRING);

        // Support Level
        supportLevelElement.setTextContent(deviceDescriptor.getDeviceSupportLevel().getValue());

        // Storage List
        try {
            // Capacity is written as the decimal text of the value StorageUtils returns. Any
            // exception records "0" instead, so the Storage entry is always present.
            storageList.addStorageElement("Storage", String.valueOf(StorageUtils.getStorageCapacity()));
        }catch (Exception e){
            //giving default value as zero to avoid crash
            storageList.addStorageElement("Storage", String.valueOf(0));

        }
    }
}

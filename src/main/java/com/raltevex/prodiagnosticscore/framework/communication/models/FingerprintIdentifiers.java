/*
 * Gathers device identifiers into a string map keyed by the FID_ constants, all in the
 * constructor. Platform and model are always recorded. IMEI or MEID and the serial are recorded
 * only when READ_PHONE_STATE is granted. The Android ID is recorded when present, and Wi-Fi and
 * Bluetooth MAC addresses only below API 23. Each optional value is added only if it is non-empty
 * and not a placeholder, so an unavailable identifier leaves no key at all rather than an empty
 * entry.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.utils.IMEIMEIDUtils;

import java.util.HashMap;
import java.util.List;

public class FingerprintIdentifiers
{
    //Constants
    public static final String PROTECTED_MAC_ADDRESS = "02:00:00:00:00:00";

    public static final String PLATFORM_ANDROID = "android";

    /**
     * Keys of keyValuePairs; a key missing from the map means that identifier could not be read.
     */
    public static final String FID_PLATFORM = "platform";
    public static final String FID_MODEL = "model";
    public static final String FID_SERIAL = "serial";
    public static final String FID_ANDROID_ID = "androidId";
    public static final String FID_WIFI_MAC = "wifiMac";
    public static final String FID_BLUETOOTH_MAC = "bluetoothMac";
    public static final String FID_IMEI = "imei";
    public static final String FID_MEID = "meid";


    //Fields
    private HashMap<String, String> keyValuePairs = new HashMap<>();
    private HashMap<String, List<String>> arrays = new HashMap<>();


    //Constructors
    public FingerprintIdentifiers(Context context)
    {
        keyValuePairs.put(FID_PLATFORM, PLATFORM_ANDROID);
        keyValuePairs.put(FID_MODEL, Build.MODEL);

        // The permission is checked once, at construction; without it neither the IMEI/MEID key
        // nor the serial key is added.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            // Both calls pass index 0, so the identifier and the phone type describe the same
            // entry.
            String id = IMEIMEIDUtils.getDeviceId(0);
            int idType = IMEIMEIDUtils.getPhoneType(0);
            // The phone type picks the key: GSM stores the id as imei, CDMA stores it as meid, and
            // any other type stores nothing. The else binds to the inner if, so a null id skips
            // both.
            if(id != null)
                if(idType == TelephonyManager.PHONE_TYPE_GSM)
                    keyValuePairs.put(FID_IMEI, id);
                else if(idType == TelephonyManager.PHONE_TYPE_CDMA)
                    keyValuePairs.put(FID_MEID, id);

            // From API 26 (O) the serial comes from Build.getSerial(); older releases read the
            // Build.SERIAL field instead.
            String serial;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                serial = Build.getSerial();
            else
                serial = Build.SERIAL;
            // An empty serial or the Build.UNKNOWN marker is treated as absent and not recorded.
            if(!serial.isEmpty() && !serial.equals(Build.UNKNOWN))
                keyValuePairs.put(FID_SERIAL, serial);
        }

        //Add the android id
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is read whatever permissions are held, and is kept only when it is
        // non-null and non-empty.
        if(androidId != null && !androidId.isEmpty())
            keyValuePairs.put(FID_ANDROID_ID, androidId);

        //WiFi MAC address
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // MAC addresses are tried only below API 23 (M); on newer releases both MAC keys are
            // left out. This manager comes from the application context held by
            // ProDiagnosticsCore, not from the context passed in.
            WifiManager wifi = (WifiManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifi != null)
            {
                String wifiMAC = wifi.getConnectionInfo().getMacAddress();
                // An address equal to PROTECTED_MAC_ADDRESS is skipped like a missing one; the
                // Bluetooth address below uses the same filter.
                if(wifiMAC != null && !wifiMAC.isEmpty() && !wifiMAC.equals(PROTECTED_MAC_ADDRESS))
                    keyValuePairs.put(FID_WIFI_MAC, wifiMAC);
            }

            // Bluetooth MAC address
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth, and in that case no
            // Bluetooth key is added.
            if(bluetoothAdapter != null)
            {
                String bluetoothMAC = bluetoothAdapter.getAddress();
                if(bluetoothMAC != null && !bluetoothMAC.isEmpty() && !bluetoothMAC.equals(PROTECTED_MAC_ADDRESS))
                    keyValuePairs.put(FID_BLUETOOTH_MAC, bluetoothMAC);
            }
        }
    }
}

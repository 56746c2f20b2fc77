/*
 * Connects the device to a Wi-Fi network, or removes the one it added, in response to intents
 * handled on the IntentService worker thread. connectNetwork first forgets any network recorded
 * earlier, then builds a WifiConfiguration, enables Wi-Fi, adds the network and switches to it.
 * The ID from addNetwork is stored in preferences, with -1 meaning none, and that stored ID is how
 * a later forget or connect finds the network. Failures arrive as WifiSetupException and are
 * logged as warnings.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;

import com.raltevex.prodiagnosticscore.framework.log.Logger;

/**
 * This IntentService class handles two actions: Connect, and Forget. It is meant to
 * run behind the scenes
 */
public class WifiConnectionService extends IntentService {

    /**
     * onHandleIntent matches actions with equals and reads extras by these keys, so callers must
     * use these exact strings.
     */
    public static final String ACTION_CONNECT = "com.raltevex.prodiagnosticscore.CONNECT";
    public static final String ACTION_FORGET_NETWORK = "com.raltevex.prodiagnosticscore.FORGET";
    public static final String WIFI_SSID = "WifiSsid";
    public static final String WIFI_PASSWORD = "WifiPassword";
    public static final String WIFI_SECURITY_TYPE = "WifiSecurityType";
    public static final String WIFI_IS_HIDDEN = "WifiIsHidden";


    public static final String CONNECTED_WIFI_NET_ID_KEY = "connectedWifiNetworkId";

    private Logger logger;

    public WifiConnectionService() {
        super("WifiConnectionService");
        logger = new Logger(WifiConnectionService.class);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent == null) return;

        if (ACTION_CONNECT.equals(intent.getAction())) {

            String SSID = intent.getStringExtra(WIFI_SSID);
            String wifiEncryption = intent.getStringExtra(WIFI_SECURITY_TYPE);
            // The hidden flag is read as a string: "true" in any case gives true, and anything
            // else, including a missing extra, gives false.
            Boolean isHidden = Boolean.valueOf(intent.getStringExtra(WIFI_IS_HIDDEN));
            String preSharedKey = intent.getStringExtra(WIFI_PASSWORD);

            // Only WifiSetupException is caught here; a missing SSID or security type extra
            // instead ends in a NullPointerException from quoteSsid or the switch in
            // buildConfiguration.
            try {
                // We got the intent, try to connect to it
                connectNetwork(SSID, wifiEncryption, isHidden, preSharedKey);
                // If we didn't catch a WifiSetupException, we're connected successfully
                logger.log(Logger.Level.INFO, "Connected successfully to Wifi network with SSID: " +
                        quoteSsid(SSID));
            } catch (WifiSetupException wse) {
                logger.log(Logger.Level.WARN, wse);
            }
        } else if (ACTION_FORGET_NETWORK.equals(intent.getAction())) {
            try {
                forgetNetwork();
                logger.log(Logger.Level.INFO, "Forgot connected wifi network");
            } catch (WifiSetupException wse) {
                logger.log(Logger.Level.WARN, wse);
            }
        }
    }

    private void forgetNetwork() throws WifiSetupException {
        // Forgetting uses only the stored ID, not the current connection, so it removes the
        // network this service last added even if the device has moved to another.
        int connectedNetworkID = getConnectedNetworkId();

        if (connectedNetworkID < 0)
            throw new WifiSetupException("Can't forget; No currently connected wifi networks found.");

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null)
            throw new WifiSetupException("Cannot access wifi manager. Perhaps we are missing correct permissions?");

        // This returns a boolean on success
        boolean success = wifiManager.removeNetwork(connectedNetworkID);

        // Set connectedNetworkID to -1 for no currently connected network
        saveConnectedNetworkId(-1);

        // The stored ID is already cleared, so after a failed removal a later connect won't try to
        // forget that network again.
        if (!success)
            throw new WifiSetupException("Error forgetting WiFi network");
    }

    private void connectNetwork(String SSID, String wifiEncryption, Boolean isHidden, String preSharedKey) throws WifiSetupException {
        // If forgetting the stored network fails, its exception aborts the connect before anything
        // is added.
        if (getConnectedNetworkId() >= 0) {
            logger.log(Logger.Level.INFO, "There's already a connection stored; forgetting that network first");
            forgetNetwork();
        }

        WifiConfiguration configuration = buildConfiguration(SSID, wifiEncryption, isHidden, preSharedKey);

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) throw new WifiSetupException("Cannot access wifi manager. Perhaps we are missing correct permissions?");

        enableAndAddNetwork(wifiManager, configuration);
    }

    private void enableAndAddNetwork(WifiManager wifiManager, WifiConfiguration configuration) throws WifiSetupException {

        boolean success = wifiManager.setWifiEnabled(true);
        if (!success) {
            throw new WifiSetupException("Error enabling wifi connection on device");
        }

        int netID = wifiManager.addNetwork(configuration);
        if (netID < 0) {
            throw new WifiSetupException("Unknown error adding network information to wifi manager");
        }

        // The ID is saved before the remaining steps, so if disconnect, enableNetwork or reconnect
        // fails, a later forget or connect can still remove the added network.
        saveConnectedNetworkId(netID);

        success = wifiManager.disconnect();
        if (!success) {
            throw new WifiSetupException("Error disconnecting from current network");
        }

        // Passing true asks the platform to try connecting to this network, not just mark it
        // enabled.
        success = wifiManager.enableNetwork(netID, true);
        if (!success) {
            throw new WifiSetupException("Error enabling specific wifi network with SSID: " + configuration.SSID);
        }

        success = wifiManager.reconnect();
        if (!success) {
            throw new WifiSetupException("Error reconnecting to wifi network");
        }
    }

    private WifiConfiguration buildConfiguration(String SSID, String wifiEncryption, boolean isHidden, String preSharedKey)
            throws WifiSetupException {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = quoteSsid(SSID);
        configuration.hiddenSSID = isHidden;

        // The type must match a case exactly, including letter case. WPA falls through to WPA2,
        // and both store the quoted key as a pre-shared key.
        switch (wifiEncryption) {
            case "WPA":
                //WPA-PSK
            case "WPA2":
                //WPA2-PSK
                configuration.preSharedKey = quoteSsid(preSharedKey);
                break;
            case "WEP":
                //WEP
                configuration.wepKeys[0] = quoteSsid(preSharedKey);
                // WEP uses key slot 0, no key management and the 40-bit WEP group cipher.
                configuration.wepTxKeyIndex = 0;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case "None":
                //Open system; is not encrypted
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            default:
                throw new WifiSetupException("Invalid encryption type given. Cannot connect to WiFi.");
        }

        return configuration;
    }

    // Save/Load functions for connectedNetworkID
    private void saveConnectedNetworkId(int netID) {
        // Keeping the ID in preferences lets it outlive this service instance, which IntentService
        // stops once its queue is empty.
        PreferencesManager.putInt(CONNECTED_WIFI_NET_ID_KEY, netID);
    }

    private int getConnectedNetworkId() {
        return PreferencesManager.getInt(CONNECTED_WIFI_NET_ID_KEY, -1);
    }

    private String quoteSsid(String SSID) {
        // Adds double quotes unless the value already starts and ends with one: MyNet becomes
        // "MyNet" and "MyNet" stays as is. It is also applied to passwords.
        if (SSID.endsWith("\"") && SSID.startsWith("\"")) return SSID;
        else return "\"".concat(SSID).concat("\"");
    }

    class WifiSetupException extends Exception {
        WifiSetupException(String exceptionMessage) {
            super(exceptionMessage);
        }
    }
}

/*
 * Reads SIM information from the TelephonyManager and turns it into display text. getSIMState maps
 * the SIM state to a string resource. getCarrier looks up a carrier name in a bundled raw JSON
 * table keyed by country code and network code, and falls back to the name the system reports.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SIMUtils {

    public static String getSIMState() {
        TelephonyManager tm = (TelephonyManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any state not listed here falls through to the unknown string.
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.sim_card_test_absent);
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.sim_card_test_network_locked);
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.sim_card_test_pin_required);
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.sim_card_test_puk_required);
            case TelephonyManager.SIM_STATE_READY:
                return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.sim_card_test_ready);
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.sim_card_test_unknown);
        }
    }

    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String mccmcc = tm.getSimOperator();

        // The operator string is the country code followed by the network code; at three
        // characters or fewer there is no network part, so the table lookup is skipped.
        if (mccmcc != null && mccmcc.length() > 3) {
            final int mcc = Integer.parseInt(mccmcc.substring(0, 3));
            // Both parts are parsed to ints, so "12305" gives mcc 123 and mnc 5, and the lookup
            // key becomes "5", not "05". Non-digit text throws NumberFormatException here, outside
            // the try.
            final int mnc = Integer.parseInt(mccmcc.substring(3));
            try (final InputStream inputStream = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().openRawResource(R.raw.mccmnc)) {
                final JSONObject json = new JSONObject(IOUtils.toString(inputStream));
                return json.getJSONObject(String.valueOf(mcc)).getJSONObject(String.valueOf(mnc)).getString("name");
            } catch (JSONException e) {
                Log.e(SIMUtils.class.getSimpleName(), "Error parsing mccmnc file, JSON was not as expected: " + e.getMessage());
            } catch (IOException e) {
                Log.e(SIMUtils.class.getSimpleName(), "Error parsing mccmnc file: " + e.getMessage());
            }
        }
        return tm.getSimOperatorName();
    }
}

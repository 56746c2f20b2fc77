// Stand-in for MediaTek's multi-SIM telephony manager (a device SDK, not served by any registry). Each slot is read
// through Android's own per-slot APIs: the SIM state and device id from TelephonyManager, and the SIM's operator name
// and serial number (ICCID) from the slot's active subscription.
package com.mediatek.telephony;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class TelephonyManagerEx {

    private final TelephonyManager telephonyManager;
    private final SubscriptionManager subscriptionManager;

    public TelephonyManagerEx(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    public int getSimState(int slotId) {
        return telephonyManager.getSimState(slotId);
    }

    public String getSimOperatorName(int slotId) {
        SubscriptionInfo info = getSubscriptionInfo(slotId);
        return info == null || info.getCarrierName() == null ? "" : info.getCarrierName().toString();
    }

    public String getSimSerialNumber(int slotId) {
        SubscriptionInfo info = getSubscriptionInfo(slotId);
        return info == null ? null : info.getIccId();
    }

    public int getPhoneType(int slotId) {
        return telephonyManager.getPhoneType();
    }

    public String getDeviceId(int slotId) {
        return telephonyManager.getDeviceId(slotId);
    }

    private SubscriptionInfo getSubscriptionInfo(int slotId) {
        return subscriptionManager == null ? null : subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
    }
}

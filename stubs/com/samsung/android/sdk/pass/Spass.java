// Stand-in for the Samsung Mobile SDK pass package (not served by any registry). Its fingerprint feature is Android's
// fingerprint sensor: the package is supported when FingerprintManager detects the hardware.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    private FingerprintManager fingerprintManager;

    public void initialize(Context context) throws SsdkUnsupportedException {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (!isFeatureEnabled(0)) {
            throw new SsdkUnsupportedException("This device has no fingerprint sensor", 0);
        }
    }

    public boolean isFeatureEnabled(int type) {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }
}

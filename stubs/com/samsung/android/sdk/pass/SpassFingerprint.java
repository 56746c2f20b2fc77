// Stand-in for the Samsung Mobile SDK fingerprint reader (not served by any registry). Identification runs on Android's
// FingerprintManager, and its outcome is reported as the status codes that callers handle; enrolment opens Android's
// fingerprint enrolment screen.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.provider.Settings;

public class SpassFingerprint {

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_TIMEOUT = 4;
    private static final int STATUS_SENSOR_FAILED = 7;
    private static final int STATUS_QUALITY_FAILED = 12;
    private static final int STATUS_NOT_MATCHED = 16;

    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    public SpassFingerprint(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void startIdentify(final IdentifyListener listener) {
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onFinished(STATUS_SUCCESS);
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger was read but matches no enrolled one.
                listener.onFinished(STATUS_NOT_MATCHED);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onFinished(STATUS_QUALITY_FAILED);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel comes from cancelIdentify and ends identification without a status.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                    listener.onFinished(STATUS_TIMEOUT);
                } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    listener.onFinished(STATUS_SENSOR_FAILED);
                }
            }
        }, null);
        listener.onReady();
        listener.onStarted();
    }

    public void cancelIdentify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void registerFinger(Context context, RegisterListener listener) {
        context.startActivity(new Intent(Settings.ACTION_FINGERPRINT_ENROLL));
        listener.onFinished();
    }

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public interface RegisterListener {
        void onFinished();
    }
}

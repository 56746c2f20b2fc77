/*
 * Application subclass that runs once per process. It keeps itself in a static field for global
 * access and initialises the diagnostics core library from the build constants. It creates a
 * billing manager only in consumer-facing builds. getUDI asks the fingerprint service for an
 * identifier, stores a non-empty result in preferences under "udi", and only logs failures.
 */
package com.raltevex.recell.device.android.cellmd;

import android.support.multidex.MultiDexApplication;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.communication.FingerprintCommunication;
import com.raltevex.prodiagnosticscore.framework.communication.models.FingerprintIdentifiers;
import com.raltevex.prodiagnosticscore.framework.communication.models.FingerprintResponse;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;
import com.raltevex.recell.device.android.cellmd.billing.BillingManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CellMD extends MultiDexApplication
{
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application
     * object.
     */
    private static CellMD instance;
    private Logger logger = new Logger(getClass());
    private BillingManager billingManager;

    public static CellMD getInstance() {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        // The core must be initialised here before its getInstance is used on the following lines
        // to configure it.
        ProDiagnosticsCore.init(getApplicationContext(), BuildConfig.BUILD_TYPE, BuildConfig.FLAVOR, BuildConfig.VERSION_NAME);

        // The comparison ignores case, so "debug" or "Debug" both turn debug mode on; with
        // BUILD_TYPE "release" it is false.
        boolean isDebug = BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug");
        ProDiagnosticsCore.getInstance().setDebugMode(isDebug);
        ProDiagnosticsCore.getInstance().setAfterSalesURL(BuildConfig.AFTERSALES_URL);
        ProDiagnosticsCore.getInstance().setPairingCodeFlow(BuildConfig.PAIRING_CODE_FLOW);
        ProDiagnosticsCore.getInstance().setPDFDownload(BuildConfig.DOWNLOAD_PDF);

        // When CONSUMER_FACING is false, billingManager stays null and getBillingManager returns
        // null, so callers must allow for that.
        if (BuildConfig.CONSUMER_FACING) {
            billingManager = new BillingManager(this);
        }
    }

    public void getUDI()
    {
        // The request is queued asynchronously, so getUDI returns at once and the result arrives
        // later in one of the two callbacks below.
        FingerprintCommunication.getInstance().getFingerprintManagementService().getUDI(new FingerprintIdentifiers(this)).enqueue(new Callback<FingerprintResponse>()
        {
            @Override
            public void onResponse(Call<FingerprintResponse> call, Response<FingerprintResponse> response)
            {
                if (response.isSuccessful()) {
                    String udi = response.body().getPayload().getValue();
                    // A null or empty value is not written, so any udi stored by an earlier call
                    // stays in place.
                    if (udi != null && !udi.isEmpty()) {
                        PreferencesManager.putString("udi", udi);
                    }
                } else {
                    logger.log(Logger.Level.ERROR, "getUDI call was unsuccessful");

                    if (response.message() != null) {
                        logger.log(Logger.Level.ERROR, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<FingerprintResponse> call, Throwable t)
            {
                // Network or conversion errors end up here rather than in onResponse, and only the
                // message is logged.
                logger.log(Logger.Level.ERROR, "getUDI call failed: " + t.getMessage());
            }
        });
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }
}

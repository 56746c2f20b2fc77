/*
 * Lazily builds one Retrofit client and hands out its single endpoint, which posts the device's
 * identifiers and gets back a response whose payload holds the UDI. The base URL is read from
 * preferences, with the built-in default, only when the instance is first created. Because the
 * instance is cached, a later change to that preference does not reach this client.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import com.raltevex.prodiagnosticscore.framework.communication.models.FingerprintIdentifiers;
import com.raltevex.prodiagnosticscore.framework.communication.models.FingerprintResponse;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Client of the fingerprint service, which finds or mints the device's unique identifier (UDI)
 * from its identifiers. The server's address is the preference {@link #KEY_FINGERPRINT_URL}.
 */
public class FingerprintCommunication {

    public static final String KEY_FINGERPRINT_URL = "fingerprintURL";
    public static final String DEFAULT_FINGERPRINT_URL = "https://consumermanagement.example/";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FingerprintCommunication instance;

    private FingerprintManagementService fingerprintManagementService;

    public interface FingerprintManagementService {
        @POST("fingerprint")
        Call<FingerprintResponse> getUDI(@Body FingerprintIdentifiers identifiers);
    }

    private FingerprintCommunication() {
        // The identifiers hold maps, which Gson writes as JSON objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PreferencesManager.getString(KEY_FINGERPRINT_URL, DEFAULT_FINGERPRINT_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit generates the implementation of the annotated interface; each getUDI call
        // returns a fresh Call that the caller executes or enqueues.
        fingerprintManagementService = retrofit.create(FingerprintManagementService.class);
    }

    public static FingerprintCommunication getInstance() {
        if (instance == null) {
            instance = new FingerprintCommunication();
        }
        return instance;
    }

    public FingerprintManagementService getFingerprintManagementService() {
        return fingerprintManagementService;
    }
}

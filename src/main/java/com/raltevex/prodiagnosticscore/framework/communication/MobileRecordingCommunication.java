/*
 * Keeps one lazily created Retrofit client for the mobile recording service, whose base URL is
 * read from preferences when the instance is first built. Its only call sends a client identifier
 * and a results XML as form fields and gives back the raw response body.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Client of the mobile recording service, which stores the results XML sent for a client. The
 * server's address is the preference {@link #KEY_MOBILE_RECORDING_URL}.
 */
public class MobileRecordingCommunication {

    public static final String KEY_MOBILE_RECORDING_URL = "mobileRecordingURL";
    public static final String DEFAULT_MOBILE_RECORDING_URL = "https://mobilerecording.example/";

    private static MobileRecordingCommunication instance;

    private MobileRecordingService mobileRecordingService;

    public interface MobileRecordingService {
        @FormUrlEncoded
        @POST("results")
        Call<ResponseBody> sendResults(@Field("clientId") String clientId, @Field("xml") String resultsXml);
    }

    /**
     * No converter factory is added: the form fields are Strings and the result is a raw
     * ResponseBody, both of which Retrofit handles with its built-in converters.
     */
    private MobileRecordingCommunication() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PreferencesManager.getString(KEY_MOBILE_RECORDING_URL, DEFAULT_MOBILE_RECORDING_URL))
                .build();
        mobileRecordingService = retrofit.create(MobileRecordingService.class);
    }

    /**
     * The first call fixes the URL; later preference changes do not rebuild the client.
     */
    public static MobileRecordingCommunication getInstance() {
        if (instance == null) {
            instance = new MobileRecordingCommunication();
        }
        return instance;
    }

    public MobileRecordingService getMobileRecordingService() {
        return mobileRecordingService;
    }
}

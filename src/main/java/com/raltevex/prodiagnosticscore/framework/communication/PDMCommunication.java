/*
 * Lazily builds one Retrofit client against the build's aftersales URL, using Moshi for JSON, and
 * exposes four session calls: look a session up by pairing code, fetch one by id to read its
 * status, download its configuration as a raw body, and post results. The id the last three need
 * comes from an AftersalesSession, such as the one the pairing-code lookup returns.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import com.raltevex.prodiagnosticscore.framework.communication.models.AftersalesSession;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Client of the PDM service, which holds the aftersales sessions: their status, their
 * configuration bundle and their results. The server's address is the aftersales URL of the
 * build ({@link BuildConfigUtils#getAfterSalesURL()}).
 */
public class PDMCommunication {

    private static PDMCommunication instance;

    private PDMService pdmService;

    public interface PDMService {
        @GET("sessions")
        Call<AftersalesSession> getSessionForPairingCode(@Query("pairingCode") String pairingCode);

        @GET("sessions/{id}")
        Call<AftersalesSession> validateSession(@Path("id") String sessionId);

        /**
         * Returned as a raw ResponseBody, so Moshi does not parse the configuration; the caller
         * reads the bytes itself.
         */
        @GET("sessions/{id}/configs")
        Call<ResponseBody> getConfigs(@Path("id") String sessionId);

        /**
         * A RequestBody is sent as given, bypassing Moshi, so the caller chooses its media type
         * and content.
         */
        @POST("sessions/{id}/results")
        Call<ResponseBody> sendResults(@Path("id") String sessionId, @Body RequestBody results);
    }

    private PDMCommunication() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfigUtils.getAfterSalesURL())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();
        pdmService = retrofit.create(PDMService.class);
    }

    public static PDMCommunication getInstance() {
        if (instance == null) {
            instance = new PDMCommunication();
        }
        return instance;
    }

    public PDMService getPDMService() {
        return pdmService;
    }
}

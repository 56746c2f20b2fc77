package com.raltevex.prodiagnosticscore.framework.communication;

import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Client of the consumer management service, which receives the results of an aftersales
 * session. The preference {@link #KEY_CM_URL}, when set, overrides the base URL that callers pass.
 */
public class CMCommunication {

    public static final String KEY_CM_URL = "cmURL";

    private static CMCommunication instance;

    private ConsumerManagementService consumerManagementService;

    public interface ConsumerManagementService {
        @FormUrlEncoded
        @POST("results")
        Call<ResponseBody> sendResults(@Field("license") String license, @Field("pairingCode") String pairingCode,
                                       @Field("xml") String resultsXml, @Field("json") String resultsJson);
    }

    private CMCommunication(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PreferencesManager.getString(KEY_CM_URL, baseUrl))
                .build();
        consumerManagementService = retrofit.create(ConsumerManagementService.class);
    }

    public static CMCommunication getInstance(String baseUrl) {
        if (instance == null) {
            instance = new CMCommunication(baseUrl);
        }
        return instance;
    }

    public ConsumerManagementService getConsumerManagementService() {
        return consumerManagementService;
    }
}

package com.raltevex.prodiagnosticscore.framework.communication;

import com.raltevex.prodiagnosticscore.framework.communication.models.CMGQLResponse;
import com.raltevex.prodiagnosticscore.framework.communication.models.GQLData;
import com.raltevex.prodiagnosticscore.framework.communication.models.LicenseData;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Client of the consumer management service, which resolves licenses, answers GraphQL queries for
 * the configurations of an aftersales session and receives its results. The preference
 * {@link #KEY_CM_URL}, when set, overrides the base URL that callers pass.
 */
public class CMCommunication {

    public static final String KEY_CM_URL = "cmURL";

    private static CMCommunication instance;

    private ConsumerManagementService consumerManagementService;

    public interface ConsumerManagementService {
        @POST("license")
        Call<ResponseBody> resolveLicense(@Body LicenseData licenseData);

        @POST("graphql")
        Call<CMGQLResponse> queryGQL(@Body Map<String, Object> query);

        @FormUrlEncoded
        @POST("results")
        Call<ResponseBody> sendResults(@Field("license") String license, @Field("pairingCode") String pairingCode,
                                       @Field("xml") String resultsXml, @Field("json") String resultsJson);
    }

    private CMCommunication(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PreferencesManager.getString(KEY_CM_URL, baseUrl))
                .addConverterFactory(MoshiConverterFactory.create())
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

    /**
     * The GraphQL request for the test suites and test definitions of the session with the given
     * pairing code. The license and the pairing code are passed as variables.
     */
    public Map<String, Object> gqlQueryGetConfigs(String license, String pairingCode) {
        Map<String, Object> variables = new HashMap<>();
        variables.put("license", license);
        variables.put("pairingCode", pairingCode);

        Map<String, Object> query = new HashMap<>();
        query.put("query", "query($license: String, $pairingCode: String) { " + GQLData.GQL_SESSION
                + "(license: $license, pairingCode: $pairingCode) { " + GQLData.GQL_TEST_SUITE + " "
                + GQLData.GQL_TEST_DEFINITIONS + " } }");
        query.put("variables", variables);
        return query;
    }
}

package com.raltevex.prodiagnosticscore.framework.communication.models;

import java.util.Map;

/**
 * The consumer management service's answer to a GraphQL query: the payload holds the data that
 * was asked for, by query name.
 */
public class CMGQLResponse
{
    //Fields
    private Payload payload;

    public Payload getPayload()
    {
        return payload;
    }

    public static class Payload
    {
        private Map<String, Object> data;

        public Map<String, Object> getData()
        {
            return data;
        }
    }
}

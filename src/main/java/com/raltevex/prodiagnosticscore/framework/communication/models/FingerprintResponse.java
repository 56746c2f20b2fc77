package com.raltevex.prodiagnosticscore.framework.communication.models;

/**
 * The fingerprint service's answer: the payload holds the device's unique identifier.
 */
public class FingerprintResponse
{
    //Fields
    private FingerprintPayload payload;

    public FingerprintPayload getPayload()
    {
        return payload;
    }
}

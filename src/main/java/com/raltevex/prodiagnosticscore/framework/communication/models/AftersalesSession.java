package com.raltevex.prodiagnosticscore.framework.communication.models;

/**
 * A PDM aftersales session: its identifier and its status, "open" or "closed".
 */
public class AftersalesSession
{
    //Fields
    private String id;
    private String status;

    public String getId()
    {
        return id;
    }

    public String getStatus()
    {
        return status;
    }
}

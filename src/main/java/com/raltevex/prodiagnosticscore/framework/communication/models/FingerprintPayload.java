/*
 * Pairs an _id with a string value. Both start null and are set only by the constructor or the
 * setters, without any checks.
 */
package com.raltevex.prodiagnosticscore.framework.communication.models;

public class FingerprintPayload
{
    //Fields
    private String _id = null;
    private String value = null;

    //Constructors
    public FingerprintPayload(String _id, String value)
    {
        this._id = _id;
        this.value = value;
    }

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}

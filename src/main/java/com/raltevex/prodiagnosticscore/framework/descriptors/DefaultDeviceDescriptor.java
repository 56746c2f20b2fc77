package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

/**
 * Root of the descriptor chain: every other descriptor falls back to it for values and assets. It
 * registers no model number, so it never claims the running device, and its assets sit at the root
 * of the assets directory.
 */
public class DefaultDeviceDescriptor extends PhoneDeviceDescriptor
{

    public DefaultDeviceDescriptor(DeviceDescriptor parent, Context context)
    {
        super(parent, context);
    }

    @Override
    public String getCommercialName()
    {
        return "Default";
    }

    @Override
    public String getPath()
    {
        return "";
    }

    @Override
    public String getSoftwareVersionReadLocation()
    {
        return null;
    }

    @Override
    public String getBuildNumberReadLocation()
    {
        return null;
    }

    @Override
    public String getSoftwareNumberReadLocation()
    {
        return null;
    }

    @Override
    public String getBasebandVersionReadLocation()
    {
        return null;
    }

}

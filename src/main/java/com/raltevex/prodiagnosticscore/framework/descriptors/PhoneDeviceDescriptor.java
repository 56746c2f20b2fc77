/*
 * Base for phone descriptors: it passes its arguments straight to the superclass and fixes the
 * device type to PHONE for its subclasses.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

public abstract class PhoneDeviceDescriptor extends DeviceDescriptor
{

    public PhoneDeviceDescriptor(DeviceDescriptor deviceDescriptor,
                                 Context context)
    {
        super(deviceDescriptor, context);
    }

    @Override
    public DeviceType getDeviceType()
    {
        return DeviceType.PHONE;
    }

}

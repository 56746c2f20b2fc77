/*
 * Base class for tablets that reports TABLET as the device type and strips the PHONE test.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

/**
 * Defines a generic tablet device.
 *
 */
public abstract class TabletDeviceDescriptor extends DeviceDescriptor {

    public TabletDeviceDescriptor(DeviceDescriptor deviceDescriptor, Context context) {
        super(deviceDescriptor, context);

        // This runs after super, so PHONE is gone before any subclass constructor adds its tests.
        this.removeTestType(TestTypes.TestType.PHONE);

    }


    @Override
    public DeviceType getDeviceType() {
        return DeviceType.TABLET;
    }

}

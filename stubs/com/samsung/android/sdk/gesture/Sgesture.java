// Stand-in for the Samsung Mobile SDK gesture package (not served by any registry). Android has no API for an air
// gesture sensor, so this device reports the package unsupported.
package com.samsung.android.sdk.gesture;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Sgesture {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("This device has no gesture sensor", 0);
    }
}

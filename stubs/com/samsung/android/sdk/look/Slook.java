// Stand-in for the Samsung Mobile SDK look package (not served by any registry). Android has no API for an edge
// screen, so this device reports the package unsupported and callers take their own path without it.
package com.samsung.android.sdk.look;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Slook {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("This device has no edge screen", 0);
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}

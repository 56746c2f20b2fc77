// Stand-in for the Samsung Mobile SDK (not served by any registry): thrown when a device lacks a feature.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message, int type) {
        super(message);
    }
}

// Stand-in for HTC's system customization library (a device SDK, not served by any registry): a reader of one
// customization set, empty on this device.
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {

    public String[] readStringArray(String key, String[] defaultValue) {
        return defaultValue;
    }
}

// Stand-in for HTC's system customization library (a device SDK, not served by any registry). This device carries
// no HTC customization data, so every reader gives back the caller's default values.
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {

    public HtcWrapCustomizationReader getCustomizationReader(String name, int type, boolean writable) {
        return new HtcWrapCustomizationReader();
    }
}

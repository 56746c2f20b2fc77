/*
 * Reads the system setting "air_view_mode" through the content resolver and maps its string to an
 * AirViewMode constant, with UNSUPPORTED as the fallback.
 */
package com.raltevex.prodiagnosticscore.utils.settings.samsung;

import android.content.Context;
import android.provider.Settings;

public class SamsungSettings {
    public static AirViewMode getAirViewMode(Context context) {
        return AirViewMode.fromString(
                Settings.System.getString(context.getContentResolver(), "air_view_mode")
        );
    }
    public enum AirViewMode {
        PEN("0"),
        FINGER("1"),
        AUTO("2"),
        UNSUPPORTED("null");

        private String value;

        AirViewMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Calls equals on each constant's value rather than on the input, so a null input matches
         * nothing and returns UNSUPPORTED; "1" gives FINGER, "3" gives UNSUPPORTED.
         */
        public static AirViewMode fromString(String value) {
            for (AirViewMode mode: values()) {
                if (mode.getValue().equals(value)) {
                    return mode;
                }
            }
            return UNSUPPORTED;
        }
    }
}

/*
 * Two screen orientations: normal portrait and portrait turned upside down.
 */
package com.raltevex.prodiagnosticscore.utils;

public enum ScreenOrientation {
    PORTRAIT_NORMAL,
    PORTRAIT_UPSIDE_DOWN
}

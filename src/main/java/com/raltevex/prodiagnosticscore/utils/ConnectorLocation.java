/*
 * Six fixed locations: bottom, top, and upper or lower on each side.
 */
package com.raltevex.prodiagnosticscore.utils;

public enum ConnectorLocation {
    BOTTOM,
    TOP,
    LEFT_TOP,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_BOTTOM
}

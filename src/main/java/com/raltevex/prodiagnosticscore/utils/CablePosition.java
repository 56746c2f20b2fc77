/*
 * Four fixed positions: bottom, top, right side and left side.
 */
package com.raltevex.prodiagnosticscore.utils;

public enum CablePosition {
    BOTTOM,
    TOP,
    RIGHT_SIDE,
    LEFT_SIDE
}

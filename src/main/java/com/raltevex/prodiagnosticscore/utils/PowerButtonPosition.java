/*
 * Lists eight named power-button positions, from BOTTOM to BACK.
 */
package com.raltevex.prodiagnosticscore.utils;

public enum PowerButtonPosition {
    BOTTOM,
    LEFT_TOP,
    RIGHT_TOP,
    LEFT_SIDE_TOP,
    LEFT_SIDE_BOTTOM,
    RIGHT_SIDE_TOP,
    RIGHT_SIDE_BOTTOM,
    BACK,
}

/*
 * Lazily created single instance holding public, freely writable fake values for proximity,
 * headset plug state and three acceleration axes, all starting false or zero.
 */
package com.raltevex.prodiagnosticscore.utils;

public class Mock {
    public boolean proximity;
    public boolean headsetPlugged;
    public float accellX;
    public float accellY;
    public float accellZ;
    private static Mock instance;

    private Mock() {
        proximity = false;
        headsetPlugged = false;
        accellX = 0;
        accellY = 0;
        accellZ = 0;
    }

    public static Mock instance() {
        if (instance == null) {
            instance = new Mock();
        }

        return instance;
    }
}

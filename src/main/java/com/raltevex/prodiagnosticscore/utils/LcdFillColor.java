/*
 * Wraps one name string fixed at construction, with only a getter.
 */
package com.raltevex.prodiagnosticscore.utils;

public class LcdFillColor {

    private String name;

    public LcdFillColor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}

/*
 * LcdFillColor subclass: the first argument goes to the superclass, and getHexColor returns the
 * second.
 */
package com.raltevex.prodiagnosticscore.utils;

public class FillColor extends LcdFillColor {
    private String hexColor;

    public FillColor(String hexColor, String htmlColor) {
        super(hexColor);
        this.hexColor = htmlColor;
    }

    public String getHexColor() {
        return hexColor;
    }
}

/*
 * Static helpers that wrap a string in bold or font-colour HTML tags, inserting it unescaped.
 */
package com.raltevex.prodiagnosticscore.utils;

public class HtmlUtils {
    public static final String BREAK = "<br>";
    public static String addBold(String str) {
        return "<b>" + str + "</b>";
    }
    public static String addColor(String str, String color) {
        return "<font color=\"" + color + "\">" + str + "</font>";
    }
}

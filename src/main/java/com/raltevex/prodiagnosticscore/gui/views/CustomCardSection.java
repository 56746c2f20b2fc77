/*
 * An empty class with no fields or methods.
 */
package com.raltevex.prodiagnosticscore.gui.views;

public class CustomCardSection {}

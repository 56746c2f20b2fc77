/*
 * Declares an empty class with no fields or methods.
 */
package com.raltevex.prodiagnosticscore.gui.adapters;

public class WizardCardSectionHeaderAdapter {
}

/*
 * Stores translations by language plus a fallback string, and picks one using the app's current
 * locale.
 */
package com.raltevex.prodiagnosticscore.utils;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalizableString {

    private Map<String, String> translations;
    private String defaultString;

    public LocalizableString() {
        this.translations = new HashMap<>();
        this.defaultString = "";
    }

    public void add(String locale, String translation) {
        this.translations.put(locale, translation);
    }

    public void setDefaultString(String string) {
        this.defaultString = string;
    }

    /**
     * Only the language code is matched, so keys passed to add must look like "de", not "de_DE".
     * With no match the default is returned, which is "" unless setDefaultString was called.
     */
    public String getString() {
        String string = this.defaultString;
        Locale l = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getConfiguration().locale;
        String locale = l.getLanguage();
        if (this.translations.containsKey(locale)) {
            string = this.translations.get(locale);
        }
        return string;
    }

}

/*
 * Compares two version strings section by section through VersionTokenizer, first by each
 * dot-separated section's leading number, then by its text suffix. Missing trailing sections count
 * as zero, so "1.0" equals "1" while "1.0.1" is greater.
 */
package com.raltevex.prodiagnosticscore.utils;

import java.util.Comparator;

public class VersionComparator implements Comparator {
    public boolean equals(Object x, Object y) {
        return (compare(x,y) == 0);
    }

    @Override
    public int compare(Object x, Object y) {
        // Both arguments must be Strings; anything else throws ClassCastException at these casts.
        String versionA = (String) x;
        String versionB = (String) y;

        VersionTokenizer tokenizer1 = new VersionTokenizer(versionA);
        VersionTokenizer tokenizer2 = new VersionTokenizer(versionB);

        int number1 = 0, number2 = 0;
        String suffix1 = "", suffix2 = "";

        while (tokenizer1.MoveNext()) {
            // y has run out, so x is greater only if some remaining section of x is nonzero or has
            // a suffix.
            if (!tokenizer2.MoveNext()) {
                do {
                    number1 = tokenizer1.getNumber();
                    suffix1 = tokenizer1.getSuffix();
                    if (number1 != 0 || suffix1.length() != 0) {
                        // x > y
                        return 1;
                    }
                } while (tokenizer1.MoveNext());
                // x == y
                return 0;
            }

            number1 = tokenizer1.getNumber();
            suffix1 = tokenizer1.getSuffix();
            number2 = tokenizer2.getNumber();
            suffix2 = tokenizer2.getSuffix();

            if (number1 < number2) {
                // x < y
                return -1;
            }
            if (number1 > number2) {
                // x > y
                return 1;
            }

            boolean empty1 = suffix1.length() == 0;
            boolean empty2 = suffix2.length() == 0;

            if (empty1 && empty2) continue; // x == y so far
            // When numbers are equal, a section without a suffix sorts after one with a suffix, so
            // "1.0" is greater than "1.0beta".
            if (empty1) return 1; // x > y
            if (empty2) return -1; // x < y

            // Ordinal comparison of the suffixes
            int comparison = suffix1.compareTo(suffix2);
            // Suffixes use String.compareTo, so the result may be any nonzero int, not just ±1;
            // "rc1" against "rc2" gives a negative value.
            if (comparison != 0) return comparison;

        }

        if (tokenizer2.MoveNext()) {
            do {
                number2 = tokenizer2.getNumber();
                suffix2 = tokenizer2.getSuffix();
                if (number2 != 0 || suffix2.length() != 0) {
                    // x < y
                    return -1;
                }
            } while (tokenizer2.MoveNext());
            // x == y
            return 0;
        }
        // x == y
        return 0;
    }
}

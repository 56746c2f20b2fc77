/*
 * Walks a version string one dot-separated section at a time. Each MoveNext call parses the
 * section's leading digits into number and keeps the text before the next dot as suffix.
 */
package com.raltevex.prodiagnosticscore.utils;

public class VersionTokenizer{

    private final String versionString;
    private final int length;

    private int position;

    private int number;

    public int getNumber() { return number; }

    private String suffix;

    public String getSuffix() { return suffix; }

    public VersionTokenizer(String versionString) {
        if (versionString == null)
            throw new IllegalArgumentException("versionString is null");

        this.versionString = versionString;
        length = versionString.length();
    }

    /**
     * The fields are reset first, so getNumber and getSuffix read 0 and "" after the end. E.g.
     * "10rc2.3" yields 10 with "rc2", then 3 with "", then false.
     */
    public boolean MoveNext(){
        number = 0;
        suffix = "";

        // No more sections?
        if (position >= length)
            return false;

        // Read the number until a non-digit or EOF
        while (position < length) {
            char c = versionString.charAt(position);
            if (c < '0' || c > '9') break;
            number = ((10 * number) + (c - '0'));
            position++;
        }

        // Read the suffix until "." or EOF
        int suffixStart = position;
        while (position < length && versionString.charAt(position) != '.')
            position++;

        suffix = versionString.substring(suffixStart, position);
        if (position < length) // skip the '.'
            position++;

        return true;
    }
}

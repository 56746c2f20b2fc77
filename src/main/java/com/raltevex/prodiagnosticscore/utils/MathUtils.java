package com.raltevex.prodiagnosticscore.utils;

public class MathUtils {

    /**
     * Input is in degrees and is converted to radians first, so sin(90) returns 1.0.
     */
    public static double sin(double a) {
        return Math.sin(a * Math.PI / 180.0);
    }

    public static double cos(double a) {
        return Math.cos(a * Math.PI / 180.0);
    }

    // Searches alternately below and above i for the nearest value dividing i2 evenly;
    // returns i if the search distance exceeds i3 (-1 means no limit).
    public static int findDivisorForWholeQuotient(int i, int i2, int i3) {
        // Example with no limit (i3 = -1): i=5 and i2=12. 12 % 5 is not 0, so the next candidate
        // is 4, which divides 12, and 4 is returned.
        int i4 = -1;
        int i5 = i;
        while (i2 % i5 != 0) {
            i5 += i4;
            if (i4 < 0) {
                i4 = -i4 + 1;
            } else if (i4 > 0) {
                i4++;
                i4 = -i4;
            } else {
                return i;
            }
            // The limit applies to the candidate's distance from i, which is |i4| / 2 after the step
            // is updated.
            if (i3 != -1 && Math.abs(i4) / 2 > i3) {
                return i;
            }
        }
        return i5;
    }
}

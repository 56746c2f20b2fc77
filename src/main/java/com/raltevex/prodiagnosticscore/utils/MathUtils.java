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

    // Searches alternately below and above divisor for the nearest number dividing value evenly;
    // returns divisor if the search distance exceeds maxDistance (-1 means no limit).
    public static int findDivisorForWholeQuotient(int divisor, int value, int maxDistance) {
        // Example with no limit (maxDistance = -1): divisor=5 and value=12. 12 % 5 is not 0, so the
        // next candidate is 4, which divides 12, and 4 is returned.
        int step = -1;
        int candidate = divisor;
        while (value % candidate != 0) {
            candidate += step;
            if (step < 0) {
                step = -step + 1;
            } else if (step > 0) {
                step++;
                step = -step;
            } else {
                return divisor;
            }
            // The limit applies to the candidate's distance from divisor, which is |step| / 2 after
            // the step is updated.
            if (maxDistance != -1 && Math.abs(step) / 2 > maxDistance) {
                return divisor;
            }
        }
        return candidate;
    }
}

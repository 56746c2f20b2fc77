/*
 * Checks the ordering VersionComparator gives to dotted version strings through compare and
 * equals.
 */
package com.raltevex.prodiagnosticscore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ordering of dotted versions on which the OS version test decides.
 */
public class VersionComparatorTest {

    private final VersionComparator comparator = new VersionComparator();

    @Test
    public void sectionsCompareAsNumbersAndMissingOnesCountAsZero() {
        // As text "15" sorts below "4.1"; as numbers 15 is greater than 4, so the first section
        // decides.
        assertTrue(comparator.compare("15", "4.1") > 0);
        // 9 is less than 10, although "9" sorts after "1" as text.
        assertTrue(comparator.compare("2.9", "2.10") < 0);
        assertTrue(comparator.equals("1.0", "1.0.0"));
        // A trailing dot leaves an empty section, which counts as zero like a missing one.
        assertTrue(comparator.equals("1.", "1"));
        assertTrue(comparator.compare("1.0", "1.0.1") < 0);
        // The extra section 2 beats the zeros that "1" is padded with.
        assertTrue(comparator.compare("1.0.0.2", "1") > 0);
    }

    @Test
    public void aSuffixRanksBelowThePlainSectionAndSuffixesCompareByText() {
        // "1.0" is greater than "1.0beta", so the suffix lowers the section.
        assertTrue(comparator.compare("1.0", "1.0beta") > 0);
        // "beta" sorts before "rc" as text.
        assertTrue(comparator.compare("1.0beta", "1.0rc") < 0);
        assertEquals(0, comparator.compare("5.1.1b", "5.1.1b"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingVersionIsRefused() {
        // A null version throws IllegalArgumentException rather than sorting first or last.
        comparator.compare(null, "1.0");
    }
}

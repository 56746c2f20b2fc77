/*
 * Orders tests by name with the default-locale Collator, so the order follows locale rules rather
 * than raw character codes.
 */
package com.raltevex.prodiagnosticscore.utils;

import com.raltevex.prodiagnosticscore.framework.Test;

import java.text.Collator;
import java.util.Comparator;

public class TestComparator implements Comparator<Test> {

    private Collator collator = Collator.getInstance();

    @Override
    public int compare(Test o1, Test o2) {
        return collator.compare(o1.getName(), o2.getName());
    }
}

/*
 * Holds a shared, initially empty list of placeholder items, each carrying only a string id.
 */
package com.raltevex.prodiagnosticscore.gui.dummy;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder content for list fragments.
 */
public class DummyContent {

    public static final List<DummyItem> ITEMS = new ArrayList<>();

    public static class DummyItem {
        public String id;
    }
}

package com.torrabex.bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of a bundle's index: one row per non-blank line, its comma-separated columns. Column 0
 * is the base name of a file in the bundle.
 */
public class BundleIndex {

    private final List<List<String>> rows = new ArrayList<List<String>>();

    public BundleIndex(String text) {
        parse(text);
    }

    public void parse(String text) {
        // Each parse replaces the rows, and getRows hands out this same list.
        rows.clear();
        for (String line : text.split("\r?\n")) {
            if (line.trim().length() > 0) {
                // split drops trailing empty columns, so "a,b,," gives two columns. The row list
                // is fixed-size.
                rows.add(Arrays.asList(line.trim().split(",")));
            }
        }
    }

    public List<List<String>> getRows() {
        return rows;
    }
}

/*
 * Keeps one insertion-ordered map of NamedValue entries keyed by string; the on-methods have empty
 * bodies here.
 */
package app.trading.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Ordered map of {@link NamedValue} entries, with empty hook methods.
 */
public class EntryList {

    private LinkedHashMap<String, NamedValue> entries;

    /**
     * Returns the stored map itself, or null before setEntries is called.
     */
    public LinkedHashMap<String, NamedValue> getEntries() {
        return entries;
    }

    public void onEntry(NamedValue namedValue) {
    }

    public void onSymbolsAdded(ArrayList<String> arrayList) {
    }

    public void setEntries(LinkedHashMap<String, NamedValue> linkedHashMap) {
        this.entries = linkedHashMap;
    }

    public void onSymbolsRemoved(ArrayList<String> arrayList) {
    }
}

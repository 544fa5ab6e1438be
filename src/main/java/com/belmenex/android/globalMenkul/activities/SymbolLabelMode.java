/*
 * Enumerates three ways of labelling a symbol: by name, by description, or both.
 */
package com.belmenex.android.globalMenkul.activities;

enum SymbolLabelMode {
    SYMBOLNAME(0),
    SYMBOLDESC(1),
    SYMBOLDESCANDNAME(2);

    SymbolLabelMode(int value) {
    }
}

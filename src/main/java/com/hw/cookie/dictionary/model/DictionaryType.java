/*
 * Sorting must use order, not ordinal: WEB is declared first but has order 2, after EMBEDDED with
 * 0.
 */
package com.hw.cookie.dictionary.model;

/**
 * Kind of a dictionary, stored by name in dictionary.type; {@link #order} sorts the available
 * dictionaries by kind (embedded first, web last).
 */
public enum DictionaryType {
    WEB(2), EMBEDDED(0), APPLICATION(1);

    public final int order;

    DictionaryType(int order) {
        this.order = order;
    }
}

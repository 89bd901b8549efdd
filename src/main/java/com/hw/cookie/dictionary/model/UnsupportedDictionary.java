/*
 * Placeholder that always reports itself unavailable and throws UnsupportedOperationException on
 * any lookup.
 */
package com.hw.cookie.dictionary.model;

/**
 * Dictionary that does not exist.
 */
public final class UnsupportedDictionary extends Dictionary {

    @Override
    public final Word lookup(String terms) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }
}

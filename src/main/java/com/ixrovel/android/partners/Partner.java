/*
 * Immutable holder of a partner's name, which is set once in the constructor.
 */
package com.ixrovel.android.partners;

/**
 * A partner bookstore whose web pages the app shows.
 */
public final class Partner {
    public final String name;

    public Partner(final String name) {
        this.name = name;
    }
}

/*
 * Wraps one contributor name, unchanged once built; toString returns the bare name, so a list of
 * contributors prints as "[A, B]".
 */
package com.ixrovel.opds.model;

/**
 * An author (or other contributor) of an entry.
 */
public final class OpdsContributor {

    public final String name;

    public OpdsContributor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Holds an immutable pair of engine locations marking the start and end of a range.
 */
package com.hw.cookie.ebookreader.model;

/** A range of a book between two locations, as a reader engine gives them. */
public final class Selection {

    public final String beginning;
    public final String end;

    public Selection(String beginning, String end) {
        this.beginning = beginning;
        this.end = end;
    }
}

/*
 * Immutable description of a search, with a readable toString for logs.
 */
package com.ixrovel.android.reader.presenters.model;

/** What is searched in the book: the text, between two locations (null: the book's ends). */
public final class SearchCriteria {

    public final String text;
    public final String startLocation;
    public final String endLocation;
    public final boolean matchCase;

    public SearchCriteria(String text, String startLocation, String endLocation, boolean matchCase) {
        this.text = text;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.matchCase = matchCase;
    }

    @Override
    public String toString() {
        // For "cat" over the whole book with case matching this gives SearchCriteria{'cat', null
        // -> null, case}. Without case matching, ", case" is left out.
        return "SearchCriteria{'" + text + "', " + startLocation + " -> " + endLocation + (matchCase ? ", case}" : "}");
    }
}

/*
 * Mutable holder of the current text-to-speech result and the last action; reset clears both
 * together.
 */
package com.ixrovel.android.reader.presenters.model;

import com.hw.cookie.ebookreader.model.SearchResult;

/** What the text-to-speech reading is at: the text read (as a search result) and the last action. */
public final class TtsReadingState {

    private SearchResult searchResult;
    private TtsAction action;

    public void reset() {
        searchResult = null;
        action = null;
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public void setAction(TtsAction action) {
        this.action = action;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public TtsAction getAction() {
        return action;
    }

    /** The text read, as the player speaks it (its utterance id is its start location); null when none. */
    public TtsSentence getSentence() {
        // A new sentence is built on each call, with the result's start location as its id. With
        // no result, for example after reset, this is null.
        return searchResult == null ? null : new TtsSentence(searchResult.startLocation, searchResult.text);
    }
}

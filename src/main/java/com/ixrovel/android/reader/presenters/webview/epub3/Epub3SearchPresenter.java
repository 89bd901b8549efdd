/*
 * Search for web-view books where the page script finds the matches, not this class. findResult
 * gives no result and prepareSearch does nothing, and the forward and backward searches are hooks
 * for a subclass to fill. Cancelling and closing share one path, so both clear the inherited
 * pendingQuery the same way.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.SearchPresenter;
import com.ixrovel.android.reader.presenters.model.SearchCriteria;

/**
 * The search of a book shown in a web view: the page's script searches and reports its results
 * itself, so the engine gives none here; a subclass sends the searches to the script.
 */
public class Epub3SearchPresenter extends SearchPresenter {

    public Epub3SearchPresenter(ReaderPresenter presenter) {
        super(presenter);
    }

    /** Searches the text from the result shown, backward (by the page itself by default). */
    public void searchPrevious(String searchString) {
    }

    /** Searches the text from the result shown, forward (by the page itself by default). */
    public void searchNext(String searchString) {
    }

    /** The search panel was closed: the search ends. */
    public void onSearchClosed() {
        pendingQuery = null;
    }

    @Override
    public SearchResult findResult(SearchCriteria searchCriteria) {
        // Always null, so no match is computed here for any criteria.
        return null;
    }

    @Override
    protected void prepareSearch() {
    }

    @Override
    public void cancelSearch() {
        // Cancelling goes through onSearchClosed, so a subclass that overrides it also runs on
        // cancel.
        onSearchClosed();
    }
}

/*
 * Turns each typed query into search criteria and puts off the actual search. searchIncremental
 * marks the page script started, builds criteria from the normalized text, and installs a provider
 * that calls search(criteria) later. The started flag is the only state. search always returns
 * null here, so results reach the reader from the page.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.android.reader.presenters.DowngradedSearchPresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.model.SearchCriteria;

/**
 * The simple search of a book shown in a web view: each search is handed to the page's script
 * ({@link #search(SearchCriteria)}), which is set up once ({@link #startSearch()}); by default the
 * page searches by itself and no result comes here.
 */
public class Epub3SearchStrategy extends DowngradedSearchPresenter {

    /** The page's script is set up for searching. */
    protected boolean started;

    public Epub3SearchStrategy(ReaderPresenter presenter) {
        super(presenter);
    }

    /** Searches the criteria; null when the result comes later (from the page). */
    public SearchResult search(SearchCriteria searchCriteria) {
        return null;
    }

    /** Sets the page's script up for searching. */
    public void startSearch() {
        started = true;
    }

    @Override
    public void search(String text) {
        // A full search takes the same path as an incremental one.
        searchIncremental(text);
    }

    @Override
    public void searchIncremental(String text) {
        // Runs on every query, before the provider is installed, not just the first time.
        startSearch();
        // Only the normalized text is given; the other arguments are null, null and false.
        final SearchCriteria criteria = new SearchCriteria(normalizeQuery(text), null, null, false);
        // The provider is called later, not here, and it holds this call's criteria.
        setResultProvider(() -> search(criteria));
    }
}

/*
 * A search call first has the subclass set up the query (search or searchIncremental), then
 * runSearch starts one background task under lock. The task asks the ResultProvider that was set
 * at start for a single result, selects it on the task thread when valid, and posts a
 * FinishSearchTask with Succeeded or Failed to the host. currentSearch marks the running task:
 * while it is set, a new request only posts a StopSearchTask, and restartSearch runs the search
 * again. cancelSearch and closeSearch end a running search with Canceled.
 */
package com.ixrovel.android.reader.presenters;

import android.app.Activity;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.android.reader.actions.CancellableTask;

import org.apache.commons.lang.StringUtils;

/**
 * The simple search of the reader (a search field, no result list): each search asks its result
 * provider for the next result on the task queue, shows a progress dialog meanwhile and goes to
 * the result found. A search asked while one runs stops it and starts again once it has ended.
 */
public abstract class DowngradedSearchPresenter extends BasePresenter {

    /** The search panel and its dialogs. */
    public interface SearchReaderView {
        enum SearchStatus {
            Canceled,
            Failed,
            Succeeded
        }

        void showProgressDialog();

        void dismissProgressDialog();

        void onSearchStatus(SearchStatus status);
    }

    /** Gives the next result of the search, null when there is none. */
    public interface ResultProvider {
        SearchResult nextResult();
    }

    /**
     * Guards currentSearch and restartPending in runSearch and cancelSearch, which can be called
     * from different threads.
     */
    public final Object lock = new Object();
    public CancellableTask currentSearch;
    /** A new search was asked while one was running. */
    public boolean restartPending;
    /**
     * Must be set before any search runs, since runSearch calls showProgressDialog on it.
     */
    public SearchReaderView view;
    /** The highlight of the result shown. */
    protected Highlight selectedHighlight;
    /**
     * May be null; the search then finds nothing and ends as Failed.
     */
    private ResultProvider resultProvider;
    private boolean active;

    protected DowngradedSearchPresenter(ReaderPresenter presenter) {
        super(presenter);
    }

    /** Sets up a search backward from the result shown. */
    public abstract void search(String text);

    /** Sets up a search forward from the result shown (a new text starts from the page). */
    public abstract void searchIncremental(String text);

    /** The search of the engine. */
    protected final SearchPresenter getSearchPresenter() {
        return presenter.getSearchPresenter();
    }

    public final void setResultProvider(ResultProvider provider) {
        this.resultProvider = provider;
    }

    /** The text searched: spaces trimmed and collapsed. */
    protected final String normalizeQuery(String text) {
        // Example: "  two   words " becomes "two words"; null stays null, as with StringUtils.
        return StringUtils.normalizeSpace(text);
    }

    /** Gets the engine ready for a new search. */
    protected void prepareSearch() {
        SearchPresenter searchPresenter = getSearchPresenter();
        // No engine search yet means nothing to prepare.
        if (searchPresenter != null) {
            searchPresenter.prepareSearch();
        }
    }

    public final Activity getActivity() {
        return presenter.getActivity();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public final void searchForward(String text) {
        searchIncremental(text);
        runSearch();
    }

    public final void searchBackward(String text) {
        search(text);
        runSearch();
    }

    /** Runs the search set up, or stops the running one (which then starts again). */
    private void runSearch() {
        synchronized (lock) {
            // A running search is not replaced here: only a stop is posted to the host, and the
            // new query waits for restartSearch.
            if (currentSearch != null) {
                runOnHost(new StopSearchTask(this));
                return;
            }
            view.showProgressDialog();
            // Read once under the lock, so a later setResultProvider does not change a search
            // already under way.
            final ResultProvider provider = resultProvider;
            currentSearch = startTask("DowngradedSearchTask", () -> {
                SearchResult result = provider == null ? null : provider.nextResult();
                // A result counts only when it is non-null and isValid; anything else ends as
                // Failed.
                boolean found = result != null && result.isValid();
                if (found) {
                    // select runs on the task thread, so selectedHighlight is written off the host
                    // thread before the finish task is posted.
                    select(result);
                }
                runOnHost(new FinishSearchTask(this, found ? SearchReaderView.SearchStatus.Succeeded
                        : SearchReaderView.SearchStatus.Failed));
            });
        }
    }

    /** Runs the newest search again (the one asked while the last was running). */
    final void restartSearch() {
        runSearch();
    }

    /** Shows a result: its page, its text underlined. */
    public final void select(SearchResult result) {
        // The highlight copies the result's start, end, text and page number, then the engine
        // search highlights the result.
        selectedHighlight = new Highlight(result.startLocation, result.endLocation, result.text, result.pageNumber);
        SearchPresenter.highlightResult(getSearchPresenter(), result);
    }

    /** The search ended: the progress dialog goes. */
    final void resetSearch() {
        view.dismissProgressDialog();
    }

    public void cancelSearch() {
        synchronized (lock) {
            if (currentSearch != null) {
                // The task is cancelled and the slot cleared under the lock; restartPending is
                // cleared too, so the stopped search does not start again.
                currentSearch.cancel();
                currentSearch = null;
                restartPending = false;
                // Canceled is posted only when a search was running; calling this when idle does
                // nothing.
                runOnHost(new FinishSearchTask(this, SearchReaderView.SearchStatus.Canceled));
            }
        }
    }

    public final void closeSearch() {
        // Cancels first so no running task can select a result after the highlight is dropped.
        cancelSearch();
        selectedHighlight = null;
        setActive(false);
    }
}

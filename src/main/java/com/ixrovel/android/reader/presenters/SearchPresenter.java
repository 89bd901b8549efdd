/*
 * Runs a text search through the book step by step. Each step asks the subclass for the next match
 * from the pending criteria, reports it, and queues another step that starts at that match's end,
 * until no match is left or the search is cancelled. Every result passes through ResultFilter,
 * which sets it visible when the annotation presenter's containsHighlight accepts a highlight
 * built from it. resultsView starts as a view that does nothing, so status and start calls have no
 * effect until a real view is assigned. Opening a result stops the search, moves to and underlines
 * the result, and then restarts the search from the criteria that were pending.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.utils.ItemFilter;
import com.ixrovel.android.reader.presenters.model.SearchCriteria;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.apache.commons.lang.StringUtils;
public abstract class SearchPresenter extends BasePresenter {
    public final ResultFilter resultFilter = new ResultFilter();
    public SearchReaderView resultsView = new NoOpSearchReaderView();
    /**
     * Read by queued search tasks; volatile makes writes from other threads visible to them.
     */
    protected volatile boolean canceled;
    /**
     * Criteria for the next step. They move forward past each match and are set to null on the
     * host when a final status is reported.
     */
    protected SearchCriteria pendingQuery;

    public interface SearchReaderView {
        void onResultFound(SearchResult searchResult);

        void onSearchStarted();

        void onStatusChanged(SearchStatus searchStatus);

        enum SearchStatus {
            SUCCEEDED,
            FAILED,
            CANCELED
        }
    }

    public final class ResultFilter implements ItemFilter<SearchResult> {
        @Override
        public final boolean isValid(SearchResult result) {
            // The Highlight is built from the result's start, end, text and page number, the same
            // fields highlightResult uses.
            return SearchPresenter.this.presenter.getAnnotationPresenter().containsHighlight(new Highlight(result.startLocation, result.endLocation, result.text, result.pageNumber));
        }
    }

    private static final class NoOpSearchReaderView implements SearchReaderView {
        private NoOpSearchReaderView() {
        }

        @Override
        public final void onSearchStarted() {
        }

        @Override
        public final void onStatusChanged(SearchStatus status) {
        }

        @Override
        public final void onResultFound(SearchResult result) {
        }
    }

    /**
     * A null return ends the search; searchNext then reports SUCCEEDED unless it was cancelled.
     */
    public abstract SearchResult findResult(SearchCriteria searchCriteria);

    /** The selection host of the result rows: none, results are not selected (rows use the default listener). */
    public final LibraryActivity2 getItemHandler() {
        return null;
    }

    protected abstract void prepareSearch();

    public abstract void cancelSearch();

    public SearchPresenter(ReaderPresenter host) {
        super(host);
    }

    /**
     * In a task, reapplies the page number colors and sets each result's visible flag again
     * through resultFilter, then runs whenLoaded on the UI thread.
     */
    public final void loadResults(Iterable<SearchResult> results, Runnable whenLoaded) {
        final Runnable runnable = whenLoaded;
        final Iterable<SearchResult> iterable = results;
        startTask("RefreshSearchResultstask", new Runnable() {
            public final void run() {
                SearchPresenter.this.getReaderView().applyPageNumberColors();
                ResultFilter filter = SearchPresenter.this.resultFilter;
                for (SearchResult result : iterable) {
                    result.visible = filter.isValid(result);
                }
                SearchPresenter.this.runOnUi(runnable);
            }
        });
    }

    public final ReaderPresenter getHost() {
        return this.presenter;
    }

    /**
     * For books that use normalized search, whitespace in the query is trimmed and collapsed
     * first, so "  der   Hund " becomes "der Hund". Each call starts a new search with no start or
     * end location and matchCase false.
     */
    public final synchronized void search(String query, boolean force) {
        SearchCriteria criteria;
        if (getBookInfos().usesNormalizedSearch()) {
            criteria = new SearchCriteria(StringUtils.normalizeSpace(query), null, null, false);
        } else {
            criteria = new SearchCriteria(query, null, null, false);
        }
        startSearch(criteria, true);
    }

    /**
     * With reset, any running search is cancelled and the new one begins with prepareSearch and an
     * onSearchStarted notice. Without reset it is a continuation and is dropped once canceled is
     * set. The step is queued as a task rather than run here.
     */
    synchronized void startSearch(final SearchCriteria criteria, final boolean reset) {
        if (reset) {
            cancelSearch();
        } else if (this.canceled) {
            return;
        }
        // Set before the task is queued, so searchNext reads these criteria.
        this.pendingQuery = criteria;
        this.presenter.queueTask("AddSearchTask", new Runnable() {
            public final void run() {
                if (reset) {
                    SearchPresenter.this.prepareSearch();
                    SearchPresenter.this.runOnHost(SearchPresenter.this.resultsView::onSearchStarted);
                }
                SearchPresenter.this.searchNext();
            }
        });
    }

    // Finds the next match, then queues a search that resumes after it.
    protected final void searchNext() {
        SearchReaderView.SearchStatus status;
        if (this.canceled || this.pendingQuery == null) {
            status = SearchReaderView.SearchStatus.CANCELED;
        } else {
            SearchResult result = findResult(this.pendingQuery);
            // A match found after cancellation is thrown away. Cancellation reports CANCELED, and
            // a search with no match left reports SUCCEEDED.
            if (result == null || isSearchCanceled()) {
                if (!isSearchCanceled()) {
                    status = SearchReaderView.SearchStatus.SUCCEEDED;
                } else {
                    status = SearchReaderView.SearchStatus.CANCELED;
                }
            } else {
                result.visible = this.resultFilter.isValid(result);
                runOnHost(new SearchResultTask(this, result));
                // reportStatus can clear pendingQuery on the host in the meantime; then no further
                // step is queued.
                if (this.pendingQuery != null) {
                    SearchCriteria criteria = this.pendingQuery;
                    // Example: a query "Haus" finds a match ending at location B; the next step
                    // searches "Haus" from B up to the original end location, with the same
                    // matchCase.
                    startSearch(new SearchCriteria(criteria.text, result.endLocation, criteria.endLocation, criteria.matchCase), false);
                    return;
                }
                return;
            }
        }
        reportStatus(status);
    }

    private void reportStatus(final SearchReaderView.SearchStatus status) {
        runOnHost(new Runnable() {
            public final void run() {
                // Clearing this on the host ends the run: a step that runs later sees null and
                // reports CANCELED.
                SearchPresenter.this.pendingQuery = null;
                SearchPresenter.this.resultsView.onStatusChanged(status);
            }
        });
    }

    protected final synchronized boolean isSearchCanceled() {
        return this.canceled;
    }

    /**
     * The pending criteria are read before cancelSearch. A task then moves to the result and
     * highlights it, and if criteria were pending it starts the search again with reset on.
     */
    public final void gotoResult(final SearchResult result) {
        final SearchCriteria criteria = this.pendingQuery;
        cancelSearch();
        if (this.presenter != null && result != null) {
            startTask("GotoSearchResult", new Runnable() {
                public final void run() {
                    SearchPresenter.this.presenter.gotoLocation(result.startLocation);
                    highlightResult(SearchPresenter.this, result);
                    if (criteria != null) {
                        SearchPresenter.this.startSearch(criteria, true);
                    }
                }
            });
        }
    }

    /**
     * In page mode pageNumber is one-based, so page 5 becomes index 4; in other modes only the
     * page number colors are refreshed. The result is then underlined in the search color through
     * showHighlightBoxes.
     */
    static void highlightResult(SearchPresenter searchPresenter, SearchResult result) {
        if (searchPresenter.presenter.isPageMode()) {
            searchPresenter.presenter.gotoPage(result.pageNumber - 1);
        } else {
            searchPresenter.getReaderView().applyPageNumberColors();
        }
        Highlight highlight = new Highlight(result.startLocation, result.endLocation, result.text, result.pageNumber);
        highlight.highlightStyle = HighlightStyle.STYLE_UNDERLINE;
        searchPresenter.presenter.getHighlightPresenter().showHighlightBoxes(highlight, DisplayUtils.getColor(R.color.searchHighlightColor), HighlightStyle.STYLE_UNDERLINE);
    }
}

package com.ixrovel.android.reader.presenters.async

import com.hw.cookie.common.util.ContextHelper
import com.hw.cookie.ebookreader.model.SearchResult
import com.ixrovel.android.reader.presenters.DowngradedSearchPresenter
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.model.SearchCriteria

/**
 * Keeps found results in a list with a cursor, resultIndex. The provider set by searchIncremental
 * moves forward: a new query clears the list, a cursor before the end returns the next cached
 * result, and otherwise it searches on from the last result's end and appends it. The provider set
 * by search moves backward through the cached list. cancelSearch clears lastQuery, so the next
 * incremental call starts a new search.
 */
class AsyncSearchPresenter(presenter: ReaderPresenter) : DowngradedSearchPresenter(presenter) {
    val results: MutableList<SearchResult> =
        ArrayList()
    var resultIndex = 0
    var lastQuery: String? = null

    override fun search(searchString: String) {
        setResultProvider(object : ResultProvider {
            override fun nextResult(): SearchResult? {
                // With 3 results and resultIndex 2, this returns results[1]. At 0 it returns null
                // and leaves the cursor at -1, before the first result.
                if (resultIndex > 0) {
                    resultIndex--
                    return results[resultIndex]
                }
                resultIndex = -1
                selectedHighlight = null
                return null
            }
        })
    }

    override fun searchIncremental(toSearch: String) {
        prepareSearch()
        setResultProvider(object : ResultProvider {
            override fun nextResult(): SearchResult? {
                val query = normalizeQuery(toSearch)
                var searchStartLocation: String? = null
                // Queries are compared after normalizeQuery, so queries that normalize to the same
                // text count as the same search.
                if (!ContextHelper.areEqual(lastQuery, query)) {
                    lastQuery = query
                    results.clear()
                    selectedHighlight = null
                    resultIndex = -1
                } else if (resultIndex < results.size - 1) {
                    resultIndex++
                    return results[resultIndex]
                } else if (resultIndex >= 0) {
                    val lastResult: SearchResult = results[resultIndex]
                    searchStartLocation = lastResult.endLocation
                }

                // The start location stays null for a new query or when the cursor is -1 with
                // nothing cached.
                val searchCriteria = SearchCriteria(lastQuery, searchStartLocation, null, false)
                val result = searchPresenter.findResult(searchCriteria)
                if (result != null && result.isValid) {
                    results.add(result)
                }
                // Runs even when the search failed, so the cursor stays on the last stored result,
                // or -1 if none. The next call then searches again from that result's end.
                resultIndex = results.size - 1
                return result
            }
        })
    }

    override fun cancelSearch() {
        super.cancelSearch()
        lastQuery = null
    }
}

/*
 * Runs search for page-image books on the bitmap reader, switching it on and off around a shared
 * canceled flag. prepareSearch and cancelSearch are synchronized on the presenter, so resetting
 * and setting that flag cannot interleave. findResult drops any result found after a cancel and
 * otherwise fills in its page number and chapter.
 */
package com.ixrovel.android.reader.presenters.async

import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader
import com.hw.cookie.ebookreader.model.SearchResult
import com.hw.cookie.ebookreader.model.TocItem
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.reader.presenters.SearchPresenter
import com.ixrovel.android.reader.presenters.model.SearchCriteria

class BitmapSearchPresenter(presenter: ReaderPresenter) : SearchPresenter(presenter) {

    val bitmapReader: BitmapBookReader
        get() = super.getBookReader() as BitmapBookReader

    @Synchronized
    override fun prepareSearch() {
        canceled = false
        bitmapReader.setSearchEnabled(true)
    }

    /**
     * Returns null both when nothing is found and when the search was canceled in the meantime.
     */
    override fun findResult(searchCriteria: SearchCriteria): SearchResult? {
        val reader = bitmapReader
        val searchResult = reader.search(searchCriteria.text, searchCriteria.startLocation, searchCriteria.endLocation, searchCriteria.matchCase)
        if (searchResult != null && !isSearchCanceled()) {
            val startLocation = searchResult.startLocation
            // The page label comes from the page number at the result's start location; the chapter from the TOC.
            searchResult.pageNumber = reader.getDisplayPageNumber(startLocation).toInt()
            presenter.navigationPresenter.findTocEntry(searchResult.pageNumber) { _, item -> searchResult.tocItem = item as? TocItem }
            return searchResult
        }
        return null
    }

    /**
     * Clears the pending query on every call. Only the first call after prepareSearch schedules
     * the task that disables search, and that task does nothing if the document has been closed.
     */
    @Synchronized
    override fun cancelSearch() {
        pendingQuery = null
        if (!canceled) {
            canceled = true
            startTask("CANCEL SEARCH") {
                if (!bookReader.isDocumentClosed) {
                    bitmapReader.disableSearch()
                }
            }
        }
    }
}

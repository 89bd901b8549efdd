/*
 * Builds and caches, per page, the text fragments (SearchResult) that text-to-speech reads.
 * loadSentences moves the presenter to a page, collects fragments between that page's start and
 * end locations, moves the reader back to the page start, and stores the list in
 * searchResultsByPage. Page-based books read fragments from the cropped page tile and run them
 * through the sentence splitter, while other books walk a content iterator. CurrentSentence pairs
 * a page model with a sentence index and uses findNextPageModel to step through pages, loading
 * each, until one has results. Because loading changes the reader's position, calls change shared
 * reader state.
 */
package com.ixrovel.android.reader.model

import logging.core.Logger
import com.hw.cookie.common.collections.MultiMapWithList
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader
import com.hw.cookie.ebookreader.engine.bitmap.BitmapContentIterator
import com.hw.cookie.ebookreader.model.SearchResult
import com.ixrovel.android.reader.presenters.CroppedPagePresenter
import com.ixrovel.android.reader.presenters.ReaderPresenter
import com.ixrovel.android.utils.tts.TtsManager
import com.ixrovel.bookmarks.Bookmark2
import com.ixrovel.util.PerfTimer
import org.apache.commons.lang.StringUtils
import java.util.ArrayList
import java.util.Locale

class TtsSentenceFinder(private val bookReaderPresenter: ReaderPresenter, private val bitmapBookReader: BitmapBookReader) {
    private val cropPresenter: CroppedPagePresenter = bookReaderPresenter.cropPresenter
    /**
     * Keyed by Bookmark2.pageNumber, not internalPageNumber; a page whose key is present is
     * skipped by loadSentences.
     */
    val searchResultsByPage = MultiMapWithList.createWithList<Int, SearchResult>()
    var currentSentence: CurrentSentence? = null

    /**
     * Inner class, so it reads the outer finder's presenter and cache.
     */
    inner class CurrentSentence(val pageModel: Bookmark2, val sentenceIndex: Int) {
        val internalPageNumber = pageModel.internalPageNumber

        /**
         * The startPage argument becomes the new sentenceIndex; a null model gives null.
         */
        fun withPageModel(model: Bookmark2?, startPage: Int) = model?.let {
            CurrentSentence(
                it,
                startPage
            )
        }

        /**
         * Loops through pageModels in the page range, loading sentences, until a page containing sentences is found
         */
        fun findNextPageModel(startPage: Int, step: Int): Bookmark2? {
            var pm: Bookmark2? = null
            var pageNumber = startPage
            // The sign of step sets the direction: with startPage 4 and step 1 the loop tries 5, 6
            // and so on. It ends when no page model exists or can be made (pm is null, returned as
            // null) or when the page has at least one cached result.
            do {
                pageNumber += step
                pm = bookReaderPresenter.getPageModel(pageNumber)

                val reader = bookReaderPresenter.bookReader
                // A page model is created only when the reader reports a further page in the
                // direction of step.
                if ((if (step > 0) reader.hasNextPage() else reader.hasPreviousPage()) && pm == null) {
                    pm = bookReaderPresenter.createPageModel(
                        pageNumber
                    )
                }

                Logger.debug("findPageModel[$pageNumber]: $pm")
                pm?.let {
                    val ttsManager = TtsManager.getInstance()
                    // The locale is passed on, but loadSentences only writes it to the debug log.
                    val locale = ttsManager.locale

                    loadSentences(it, locale)
                }
            } while (pm != null && countResultsForPage(
                    this@TtsSentenceFinder,
                    pm
                ) == 0
            )
            return pm
        }

        override fun toString(): String {
            return "CurrentSentence{" +
                    "pageModel=" + pageModel +
                    ", internalPageNumber=" + internalPageNumber +
                    ", sentenceIndex=" + sentenceIndex +
                    '}'.toString()
        }
    }

    private fun isPageLoaded(pageModel: Bookmark2): Boolean {
        val currentPage = pageModel.pageNumber
        return hasResultsForPage(currentPage)
    }

    fun hasResultsForPage(pageNumber: Int): Boolean {
        return this.searchResultsByPage.keySet().contains(pageNumber)
    }

    private fun storeResults(pageModel: Bookmark2, list: List<SearchResult>) {
        this.searchResultsByPage.putAll(pageModel.pageNumber, list)
    }

    /**
     * Does nothing for a page already in the cache. Otherwise the presenter is left on the page's
     * internal page and the reader is reset to the page start.
     */
    fun loadSentences(pageModel: Bookmark2, locale: Locale) {
        if (this.bitmapBookReader.isPageBased) {
            if (!isPageLoaded(pageModel)) {
                // Navigating first makes pageStartLocation and pageEndLocation describe this page.
                bookReaderPresenter.goToInternalPage(pageModel.internalPageNumber)

                val firstPosition = this.bitmapBookReader.pageStartLocation
                val lastPosition = this.bitmapBookReader.pageEndLocation
                var nextLocation = firstPosition
                val allResults = ArrayList<SearchResult>()
                val sentenceSplitter = this.bitmapBookReader.sentenceSplitter
                // Fetches fragment batches from nextLocation until nextLocation reaches or passes
                // the page end.
                do {
                    var pLResults = findSentencesFromLocation(nextLocation)

                    // In dual-page mode the first batch is kept whole, with no page-end check and
                    // no sentence splitting.
                    if (bookReaderPresenter.isDualPageMode) {
                        allResults.addAll(pLResults)
                        break
                    }

                    for (result: SearchResult in pLResults) {
                        // Fragments that start at or after the page end belong to the next page
                        // and end the reading of this page.
                        if (this.bitmapBookReader.compareLocations(
                                result.startLocation,
                                lastPosition
                            ) >= 0
                        ) {
                            // Setting nextLocation to the page end also ends the outer do-while
                            // loop.
                            nextLocation = lastPosition
                            break
                        }

                        // Blank fragments are dropped, but nextLocation still advances past them.
                        if (StringUtils.isNotBlank(result.text)) {
                            val tocItems = bookReaderPresenter.tableOfContents.getItemsAt(result.startLocation)
                            // The splitter gets the table-of-contents items found at the
                            // fragment's start location.
                            val gridResults = sentenceSplitter.split(result, tocItems)
                            allResults.addAll(gridResults)
                        }
                        nextLocation = result.endLocation
                    }
                } while (this.bitmapBookReader.compareLocations(
                        nextLocation,
                        lastPosition
                    ) < 0
                )

                // Puts the reader back at the page start after the fragment scan moved it.
                this.bitmapBookReader.goToLocation(firstPosition)
                storeResults(pageModel, allResults)
                return
            }
        } else {
            Logger.debug("--- loadSentencesForPageModel, locale: $locale")
            if (!isPageLoaded(pageModel)) {
                bookReaderPresenter.goToInternalPage(pageModel.internalPageNumber)

                // Prepares the page before its start and end locations are read.
                this.bitmapBookReader.preparePage()

                val firstPosition = this.bitmapBookReader.pageStartLocation
                val lastPosition = this.bitmapBookReader.pageEndLocation

                // The timer only logs timings; it does not affect the results.
                val timer = PerfTimer("TtsSentences", "--- Break with ContentIterator")
                val sentenceResults = extractSentences(firstPosition, lastPosition)
                this.bitmapBookReader.goToLocation(firstPosition)
                timer.mark("--- TIMINGS / Break with ContentIterator FINISHED")
                timer.finish()
                storeResults(
                    pageModel,
                    sentenceResults
                )
                return
            }
        }
    }

    /**
     * Walks a content iterator from startLocation and stops when its position reaches lastLocation
     * or a fragment comes back null or empty. Blank fragments are left out.
     */
    private fun extractSentences(startLocation: String, lastLocation: String): List<SearchResult> {
        val allResults = ArrayList<SearchResult>()
        val timer = PerfTimer("TtsSentences", "--- TIMINGS - extractSentencesWithContentIterator")
        val contentIterator = this.bitmapBookReader.createContentIterator(startLocation)
        // A non-empty placeholder, so the while condition passes on the first check; it is never
        // stored.
        var sentence: String? = "GUARD_TO_ENTER_THE_LOOP"
        val sentenceSplitter = this.bitmapBookReader.sentenceSplitter
        while (this.bitmapBookReader.compareLocations(
                contentIterator.getCurrentPosition(),
                lastLocation
            ) < 0 && StringUtils.isNotEmpty(sentence)
        ) {
            val result = nextSentence(contentIterator, lastLocation)
            sentence = result?.text

            if (result != null && StringUtils.isNotBlank(sentence)) {
                // Fragments over 3000 characters are split with no TOC items. A 4500-character
                // fragment goes through the splitter, while a 200-character one is added whole.
                if (result.text.length > 3000) {
                    allResults.addAll(sentenceSplitter.split(result, emptyList()))
                } else {
                    allResults.add(result)
                }
                Logger.debug("--- # Added (CI): " + sentence!!.length + " string: " + result)
            }
        }
        // Releases the iterator once the walk is done.
        contentIterator.release()
        timer.mark("--- TIMINGS / extractSentencesWithContentIterator FINISHED")
        timer.finish()
        return allResults
    }

    // Continues from the last fragment while it is blank, at most 30 times
    private fun findSentencesFromLocation(startPosition: String): List<SearchResult> {
        var nextLocation = startPosition
        var loopCount = 0
        while (true) {
            // Fragments are bounded by the current inner page's tile with margins.
            val rectWithMargins = this.cropPresenter.getPageTileWithMargins(
                bookReaderPresenter.innerPageIndex
            )
            val results = bitmapBookReader.getTextFragments(nextLocation, rectWithMargins)
            // Only the last fragment of the batch is tested. The whole batch is returned, blank
            // entries included, and earlier all-blank batches are thrown away. After 30 blank
            // rounds, the 30th batch is returned.
            val lastResult = results.last()
            val str = lastResult.endLocation
            loopCount += 1
            if (!StringUtils.isBlank(lastResult.text)) {
                return results
            }
            if (loopCount >= 30) {
                return results
            }
            nextLocation = str
        }
    }

    // Skips blank fragments, at most 30 times
    private fun nextSentence(
        contentIterator: BitmapContentIterator,
        lastLocation: String
    ): SearchResult? {
        var searchResult: SearchResult?
        var loopCount = 0
        do {
            searchResult = bitmapBookReader.nextTextFragment(contentIterator, lastLocation)
            loopCount += 1
        } while (searchResult != null && StringUtils.isBlank(searchResult.text) && loopCount < 30)
        return searchResult
    }

    companion object {
        private val closingBrackets = charArrayOf(')', '}', ']', '»')
        private val sentenceTerminators = charArrayOf('!', '¡', '?', '.')

        /**
         * Returns 0 for a null page model; otherwise returns the size of the list cached under its
         * pageNumber.
         */
        fun countResultsForPage(finder: TtsSentenceFinder, pageModel: Bookmark2?): Int =
            pageModel?.let {
                finder.searchResultsByPage.get(it.pageNumber).size
            } ?: 0
    }
}

/*
 * Highlights and selections for page-image books are computed by moving the shared page presenter
 * to other pages for a moment, then putting it back. Box lookups and touch resolution each follow
 * the same steps: save the current page index, force the pages they need with preparePage, read
 * from the bitmap reader, then force the saved index back. NavigationGuard compares the reader's
 * start position before and after, and logs if any navigation was left behind. The selection
 * strategy created here supplies a selection's start and end page, which box lookups use as the
 * page range and findBoxes writes back onto the highlight.
 */
package com.ixrovel.android.reader.presenters.async

import com.hw.cookie.common.collections.ActionMap
import com.hw.cookie.common.collections.MultiValueMapFactory
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader
import com.hw.cookie.ebookreader.model.Highlight
import com.hw.cookie.ebookreader.model.Selection
import com.hw.jpaper.util.PPoint
import com.hw.jpaper.util.PRectangle
import com.ixrovel.android.reader.model.AnnotationLayer
import com.ixrovel.android.FeatureFlags
import com.ixrovel.android.reader.model.TouchInfo
import com.ixrovel.android.reader.paging.PageNavigator
import com.ixrovel.android.reader.presenters.AnnotationPresenter
import com.ixrovel.android.reader.presenters.HighlightPresenter
import com.ixrovel.android.reader.presenters.SelectionEditorStrategy
import com.ixrovel.bookmarks.Bookmark2
import logging.core.Logger

class BitmapHighlightPresenter(presenter: PageRenderPresenter, annotationPresenter: AnnotationPresenter) : HighlightPresenter(presenter, annotationPresenter) {
    private val bookReaderPresenter: PageRenderPresenter get() = presenter as PageRenderPresenter

    override fun createSelectionState(): SelectionEditorStrategy<*, *> {
        return BitmapSelectionEditorStrategy(bookReaderPresenter, this, styleColors)
    }

    private val selectionStrategy: BitmapSelectionEditorStrategy get() = selectionState as BitmapSelectionEditorStrategy

    override fun isTextSelectable() = FeatureFlags.FeatureAccess.isStoreFeatureEnabled()

    /**
     * Turns a position into a percentage through the book: display page 25 of 200 pages gives 25 *
     * 100.0 / 200 = 12.5.
     */
    override fun getPercentage(position: String): Double = bitmapReader.getDisplayPageNumber(position) * 100.0 / bitmapReader.totalPages

    /**
     * Only even style indices are accepted: 0 and 2 pass, 1 and 3 do not.
     */
    override fun isStyleSupported(index: Int): Boolean = index % 2 == 0

    val bitmapReader: BitmapBookReader get() = bookReader as BitmapBookReader

    /**
     * The page counter is set from the presenter's index as read after the reader call, plus one;
     * goToPreviousPage does the same with minus one.
     */
    fun goToNextPage(bookReader: BitmapBookReader, bookNavigator: PageNavigator) {
        bookReader.gotoNextPage()
        bookNavigator.setPageCounter(bookReaderPresenter.currentPageIndex + 1)
    }

    fun goToPreviousPage(bookReader: BitmapBookReader, bookNavigator: PageNavigator) {
        bookReader.gotoPreviousPage()
        bookNavigator.setPageCounter(bookReaderPresenter.currentPageIndex - 1)
    }

    /**
     * Read after computePageRange, offsetX gives the selection's first page and offsetY its last
     * page.
     */
    private val offsetX: Int get() = selectionStrategy.startPage

    private val offsetY: Int get() = selectionStrategy.endPage

    /**
     * computePageRange must run first, so that offsetX and offsetY hold this selection's pages
     * rather than those of a previous one.
     */
    private fun getBoxes(selection: Selection): ActionMap<Int, PRectangle> {
        selectionStrategy.computePageRange(selection)
        return getBoxesFromAsync(selection, offsetX, offsetY)
    }

    /**
     * Collects the selection's rectangles page by page, keyed by page number, from startPage to
     * endPage inclusive. For startPage 3 and endPage 4, pages 3 and 4 are forced and read in turn,
     * the page after is forced at the end of the last pass, and then the saved index is restored.
     */
    fun getBoxesFromAsync(selection: Selection, startPage: Int, endPage: Int): ActionMap<Int, PRectangle> {
        val reader = bitmapReader

        bookReaderPresenter.ensureRendered()

        val guard = NavigationGuard("MRA-791 >>> getBoxesFromAsync, ", reader.pageStartPosition)

        val savedIndex = bookReaderPresenter.currentPageIndex
        val map: ActionMap<Int, PRectangle> = MultiValueMapFactory.create()
        var currentIndex: Int
        // The presenter's index after this call serves as the counter for later pages, so page
        // numbers and presenter indices advance together by one per pass.
        bookReaderPresenter.preparePage(startPage) // force page, because of async rendering!
        currentIndex = bookReaderPresenter.currentPageIndex

        var page = startPage
        while (page <= endPage) {
            val pageTile = bookReaderPresenter.currentTile

            val selectionBeginning = selection.beginning
            val selectionEnd = selection.end

            val currentPageBoxes = reader.getRangeBoxes(pageTile,
                    selectionBeginning, selectionEnd)
            // When an offset is needed, each rectangle is shifted right and down by the theme's
            // default font size; with 12, (40, 100) becomes (52, 112).
            if (bookReaderPresenter.needsBoxOffset()) {
                for (rect in currentPageBoxes) {
                    rect.setX(rect.x + bookReaderPresenter.getThemePresenter().defaultFontSize)
                    rect.setY(rect.y + bookReaderPresenter.getThemePresenter().defaultFontSize)
                }

            }
            map.putAll(page, currentPageBoxes)

            bookReaderPresenter.preparePage(++currentIndex) // force page, because of async rendering!

            page++
        }
        // Restoring the saved index leaves the presenter on the page it showed before the lookup;
        // the guard below logs if the reader's start position still differs.
        bookReaderPresenter.preparePage(savedIndex) // force page, because of async rendering!

        guard.verifyPosition(reader.pageStartPosition)

        return map
    }

    /**
     * Besides returning the boxes, this overwrites the highlight's start and end pages with the
     * range computed for it.
     */
    override fun findBoxes(highlight: Highlight): ActionMap<Int, PRectangle> = getBoxes(Selection(highlight.location, highlight.endLocation)).apply {
        highlight.startPage = offsetX
        highlight.endPage = offsetY
    }

    /**
     * Rectangles cached in the page's highlight layout are used first. Only when none are cached
     * and fetchBoxes is true are boxes computed for the whole highlight, and this page's share
     * taken. With no rectangles either way, the highlight is not added to the page model.
     */
    override fun drawHighlight(pageModel: Bookmark2, highlight: Highlight, fetchBoxes: Boolean) {
        var boxes: Collection<PRectangle>? = pageModel.highlightLayout?.getRects(highlight, null)
        if (boxes == null && fetchBoxes) {
            boxes = getBoxes(Selection(highlight.location, highlight.endLocation)).get(pageModel.index)
        }

        if (boxes == null) {
            return
        }
        pageModel.addAnnotation(highlight)
        (pageModel.highlightLayout as? AnnotationLayer)?.add(highlight, boxes)
    }

    /**
     * Unlike drawHighlight, this never computes boxes, so a highlight without cached rectangles is
     * skipped.
     */
    override fun drawCachedHighlight(pageModel: Bookmark2, highlight: Highlight) {
        val boxes: Collection<PRectangle> = pageModel.highlightLayout?.getRects(highlight, null) ?: return

        pageModel.addAnnotation(highlight)
        (pageModel.highlightLayout as? AnnotationLayer)?.add(highlight, boxes)
    }

    /**
     * The strategy is given the highlight before the base edit logic runs.
     */
    override fun editHighlight(highlight: Highlight, positionToEdit: HighlightPosition, touchInfo: TouchInfo) {
        selectionStrategy.startEditing(highlight)
        super.editHighlight(highlight, positionToEdit, touchInfo)
    }

    /**
     * Resolves a touch on the touched page, which may not be the current one, by forcing that page
     * and then forcing the saved index back.
     */
    fun getPositionFromTouch(touchInfo: TouchInfo, global: Boolean): String {
        val guard = NavigationGuard("MRA-751 >>> getPositionFromAsync", bitmapReader.pageStartPosition)

        val savedIndex = bookReaderPresenter.currentPageIndex
        bookReaderPresenter.preparePage(touchInfo.pageIndex)
        val position = bitmapReader.getPositionAt(touchInfo.tile, PPoint(touchInfo.x, touchInfo.y), global)
        // Always restored with forcePage to the index saved before the
        // touch was resolved.
        bookReaderPresenter.preparePage(savedIndex)

        guard.verifyPosition(bitmapReader.pageStartPosition)

        return position
    }

    /**
     * Checks that the reader's position is unchanged after an operation that must not navigate.
     * If the position has changed, behavior may be unpredictable.
     */
    private class NavigationGuard(private val msgPrefix: String, private val initialPos: String) {
        /**
         * Only logs an error with an exception attached; it neither throws nor moves the reader
         * back.
         */
        fun verifyPosition(endPos: String) {
            if (initialPos != endPos) {
                Logger.error("${msgPrefix}FATAL ERROR: getBoxesFromAsync has achieved a navigation side-effect from $initialPos --> $endPos ! The behavior will now be unpredictable.", Exception("READER IS IN INCONSISTENT STATE"))
            }
        }
    }
}

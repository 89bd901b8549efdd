/*
 * Drives text selection in a Readium web view. Touch down creates a highlight and adds it to the
 * page model, touch move tracks the gesture and asks the JavaScript API to update the selection,
 * and touch up asks it to finish. The API answers through selectionStarted, notifySelectionBoxes,
 * notifySelectionExtended and endSelection, which update the CFI range kept in
 * currentSelectionTouchInfos and redraw the selection. pendingBoxesRequest throttles update
 * requests until boxes come back. editHighlight reuses the same state for an existing highlight.
 */
package com.ixrovel.android.reader.presenters.webview.readium

import android.util.SparseIntArray
import logging.core.Logger
import com.hw.cookie.common.collections.ActionMap
import com.hw.cookie.common.functions.FormatSupplier
import com.hw.cookie.ebookreader.model.Highlight
import com.hw.jpaper.util.PRectangle
import com.ixrovel.android.GestureDirection
import com.ixrovel.android.reader.model.TouchInfo
import com.ixrovel.android.reader.presenters.HighlightPresenter
import com.ixrovel.android.reader.presenters.model.SelectionTouchInfos
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3SelectionEditorStrategy
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3ThemePresenter
import com.ixrovel.util.RunnableUtils

class ReadiumSelectionEditorStrategy(presenter: SelectionPresenter, highlightPresenter: ReadiumHighlightPresenter, colorMap: SparseIntArray) :
        Epub3SelectionEditorStrategy(presenter, highlightPresenter, colorMap) {

    var readiumJsApi: ReadiumJsApi? = null
    /**
     * Created on touch down or edit and cleared by clearTouch; the API callbacks return early with
     * a warning while it is null.
     */
    var currentSelectionTouchInfos: SelectionTouchInfos? = null
    /**
     * Set on touch down and cleared on touch up; its horizontal flag can only go from true to
     * false during a gesture.
     */
    var touchMove: TouchMove? = null
    /**
     * Non-null means an update request is outstanding; it is set by queueBoxRequest and reset when
     * boxes arrive.
     */
    private var pendingBoxesRequest: Runnable? = null

    override fun onTouchDown(touchInfo: TouchInfo) {
        startTouchInfo = touchInfo

        currentSelectionTouchInfos = SelectionTouchInfos(touchInfo, HighlightPresenter.HighlightPosition.End, handleWidth)

        currentHighlight = createHighlight(touchInfo)
        // Uses pageIndex when the presenter is active and secondPageIndex otherwise. With no page
        // model, the method returns after setting the touch infos and highlight but before
        // creating touchMove.
        val bookmark = presenter.getPageModel(if (isPresenterActive) touchInfo.pageIndex else touchInfo.secondPageIndex)
                ?: return
        bookmark.addAnnotation(currentHighlight)
        touchMove = TouchMove(handleHeight, startTouchInfo)
    }

    override fun onTouchMove(touchInfo: TouchInfo, permanentHighlight: Boolean) {
        if (permanentHighlight) {
            return
        }

        startTask("MoveSectionTask") {
            val selectionTouchInfos = currentSelectionTouchInfos ?: return@startTask
            val tm = touchMove
            if (tm != null) {
                // Both directions are measured against the touch stored before updateTouch below,
                // so this check must run first.
                val gestureStartOrigin = GestureDirection.fromMovement((tm.start.x - selectionTouchInfos.touch.x).toFloat(), (tm.start.y - selectionTouchInfos.touch.y).toFloat())
                val gestureMoveDirection = GestureDirection.fromMovement((selectionTouchInfos.touch.x - touchInfo.x).toFloat(), (selectionTouchInfos.touch.y - touchInfo.y).toFloat())
                // horizontal stays true while either direction is NONE, or both directions match
                // and are horizontal; any other pair clears it for the rest of the gesture.
                tm.horizontal = tm.horizontal && (gestureStartOrigin == GestureDirection.NONE || gestureMoveDirection == GestureDirection.NONE || gestureStartOrigin == gestureMoveDirection && gestureStartOrigin.isHorizontal)
            }
            selectionTouchInfos.updateTouch(touchInfo)
            // Requires the theme presenter to be an Epub3ThemePresenter; the value is captured for
            // the queued request.
            val densityDpi = (presenter.themePresenter as Epub3ThemePresenter).displayInfo.densityDpi

            if (touchMove != null) {

            }

            // Only when shouldUpdateSelection is true is a request queued. It reads
            // currentSelectionTouchInfos when it runs, so it sends the latest touch.
            if (selectionTouchInfos.shouldUpdateSelection()) {
                queueBoxRequest(Runnable {
                    val api = readiumJsApi!!
                    val view = presenter.readerController.webView
                    api.updateSelection(view, densityDpi, currentSelectionTouchInfos)
                })
            }
        }
    }

    /**
     * The request is posted only when none is pending, and is then the pending one. If one is
     * pending, the new request only replaces the stored one and is never posted from here.
     */
    private fun queueBoxRequest(request: Runnable?) {
        if (pendingBoxesRequest == null) {
            pendingBoxesRequest = request
            presenter.post(request)
            return
        } else {
            Logger.debug("=== DROPPING boxes request :-)")
        }
        pendingBoxesRequest = request
    }

    override fun onTouchUp(touchInfo: TouchInfo) {
        startTask("EndSectionTask", Runnable {
            // Clearing touchMove first makes any later move task skip the direction check.
            this@ReadiumSelectionEditorStrategy.touchMove = null
            val selectionTouchInfos = currentSelectionTouchInfos ?: return@Runnable
            selectionTouchInfos.updateTouch(touchInfo)
            // The final touch is applied before updateSelectionEnd is posted, so the end matches
            // the release point.
            post { readiumJsApi!!.updateSelectionEnd(selectionTouchInfos) }
        })
    }

    override fun selectionStarted(startCfi: String, endCfi: String) {
        val touchInfos = currentSelectionTouchInfos
        if (touchInfos == null) {
            Logger.warning("selectionStarted-currentSelectionTouchInfos is null")
            return
        }
        // Uses extendCfiRange, where notifySelectionBoxes uses setCfiRange.
        touchInfos.extendCfiRange(startCfi, endCfi)
    }

    override fun notifySelectionBoxes(boxes: List<PRectangle>, startCfi: String, endCfi: String) {
        val touchInfos = currentSelectionTouchInfos
        if (touchInfos == null) {
            Logger.warning("notifySelectionBoxes-currentSelectionTouchInfos is null")
            return
        }

        val highlight = currentHighlight
        // Replaces the tracked range, unlike notifySelectionExtended; both then redraw through
        // updateSelectionBoxes.
        touchInfos.setCfiRange(startCfi, endCfi)

        updateSelectionBoxes(boxes, highlight)
    }

    override fun notifySelectionExtended(boxes: List<PRectangle>, startCfi: String, endCfi: String) {
        val touchInfos = currentSelectionTouchInfos
        if (touchInfos == null) {
            Logger.warning("notifySelectionExtended-currentSelectionTouchInfos is null")
            return
        }

        val highlight = currentHighlight
        touchInfos.extendCfiRange(startCfi, endCfi)

        updateSelectionBoxes(boxes, highlight)
    }

    /**
     * Boxes are grouped by page and stored on the highlight at once. A task then stores the single
     * cfi as both start and end location, attaches boxes and the highlight to each existing page
     * model, persists only while editing, and posts onHighlightSelected.
     */
    override fun endSelection(boxes: List<PRectangle>, cfi: String, text: String) {
        val processingHighlight = currentHighlight
        val mapBoxes = highlightPresenter.groupBoxesByPage(boxes)
        setSelectionBoxes(processingHighlight, mapBoxes)
        startTask("endSelectionTask") {
            processingHighlight.location = cfi
            processingHighlight.endLocation = cfi
            processingHighlight.setText(text)

            for (index in mapBoxes.keySet()) {
                // Pages without a model are skipped, so their boxes are attached nowhere.
                val bookmark = presenter.getPageModel(index)
                if (bookmark != null) {
                    // The supplier returns that page's boxes from mapBoxes when asked.
                    bookmark.setHighlightBoxes(processingHighlight, object: FormatSupplier<Any?> {
                        override fun get(): Any? {
                            return mapBoxes.get(index)
                        }
                    })
                    bookmark.addAnnotation(processingHighlight)
                }
            }

            if (isEditing) {
                highlightPresenter.persistHighlight(processingHighlight)
            }

            post { onHighlightSelected(processingHighlight, mapBoxes) }
        }
    }

    private fun updateSelectionBoxes(touchRects: List<PRectangle>, selectionHighlight: Highlight) {
        val mapBoxes = highlightPresenter.groupBoxesByPage(touchRects)
        // Uses !! on currentSelectionTouchInfos; both callers return early when it is null.
        val handleOnRight = currentSelectionTouchInfos!!.isHandleOnRight
        highlightPresenter.showSelection(selectionHighlight, mapBoxes, selectionHighlight.color, selectionHighlight.style, handleOnRight)

        // Once new boxes arrive, the pending request is cancelled. If one existed,
        // queueBoxRequest(null) clears the slot so the next request goes through.
        RunnableUtils.cancelRunnable(pendingBoxesRequest)
        if (pendingBoxesRequest != null) {
            queueBoxRequest(null)
        }
    }

    override fun setSelectionBoxes(highlight: Highlight?, mapBoxes: ActionMap<Int, PRectangle>) {
        // Pages are set only when at least one box was grouped; an empty map leaves the
        // highlight's pages as they were.
        if (mapBoxes.isEmpty()) {

        } else {
            highlight?.setPages(mapBoxes.keys())
        }
    }

    /**
     * Fresh touch infos track the given handle position, the highlight becomes current and gets
     * its style, and the API is told to select it on a posted task.
     */
    override fun editHighlight(highlight: Highlight, positionToEdit: HighlightPresenter.HighlightPosition, touchInfo: TouchInfo) {
        super.editHighlight(highlight, positionToEdit, touchInfo)
        currentSelectionTouchInfos = SelectionTouchInfos(touchInfo, positionToEdit, handleWidth)
        currentHighlight = highlight

        highlightPresenter.applyHighlightStyle(highlight)
        post { readiumJsApi!!.onHighlightSelected(highlight) }
    }

    override fun clearTouch() {
        super.clearTouch()
        // After this, API callbacks that need touch infos only log a warning.
        currentSelectionTouchInfos = null
    }

}

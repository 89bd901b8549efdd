/*
 * Edits a text selection on bitmap-rendered pages. A touch down queues a task that turns the touch
 * into an engine position kept in startPosition. Each drag move and the touch up queue another
 * task that resolves the current touch, orders the two positions, stores them and the text between
 * them in the current highlight, finds its boxes and posts their display. startPosition is shared
 * between these tasks, so a select task does nothing until a start position has been stored. Only
 * the touch up passes the highlight and its boxes to onHighlightSelected.
 */
package com.ixrovel.android.reader.presenters.async;

import android.util.SparseIntArray;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.Selection;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.SelectionEditorStrategy;

/**
 * The selection on a bitmap page: the touches are turned into engine positions (on the task
 * queue), the range between them is the selection, and its boxes are read page by page.
 */
final class BitmapSelectionEditorStrategy extends SelectionEditorStrategy<PageRenderPresenter, BitmapHighlightPresenter> {
    /** First and last page of the last range computed (computePageRange). */
    int startPage;
    int endPage;

    /**
     * volatile because the start task writes it and later select tasks read it.
     */
    private volatile String startPosition;

    BitmapSelectionEditorStrategy(PageRenderPresenter presenter, BitmapHighlightPresenter highlightPresenter, SparseIntArray colorMap) {
        super(presenter, highlightPresenter, colorMap);
    }

    /** Sets startPage/endPage to the pages the selection's ends lie on. */
    void computePageRange(Selection selection) {
        startPage = toPageIndex(selection.beginning);
        // endPage is never below startPage: if the beginning maps to page 5 and the end to page 3,
        // both are 5.
        endPage = Math.max(startPage, toPageIndex(selection.end));
    }

    private int toPageIndex(String position) {
        // The engine's display page number of the position is handed to the presenter as a float
        // to get the page index.
        return presenter.toPageIndex((float) presenter.getBitmapReader().getDisplayPageNumber(position));
    }

    /** The highlight edited from now on. */
    void startEditing(Highlight highlight) {
        setCurrentHighlight(highlight);
    }

    @Override
    public void onTouchDown(final TouchInfo touchInfo) {
        trackTouch(touchInfo);
        presenter.startTask("SelectionStartTask", () -> startPosition = highlightPresenter.getPositionFromTouch(touchInfo, false));
    }

    @Override
    public void onTouchMove(TouchInfo touchInfo, boolean isDrag) {
        // Moves that are not drags leave the selection as it is.
        if (isDrag) {
            select(touchInfo, false);
        }
    }

    @Override
    public void onTouchUp(TouchInfo touchInfo) {
        select(touchInfo, true);
    }

    /** Selects from the first touch to this one and shows it; the last touch offers the actions. */
    private void select(final TouchInfo touchInfo, final boolean ended) {
        presenter.startTask("SelectionTask", () -> {
            String endPosition = highlightPresenter.getPositionFromTouch(touchInfo, false);
            // If either touch resolves to no position, nothing is selected or shown for that
            // touch.
            if (startPosition == null || endPosition == null) {
                return;
            }
            // When the user drags backwards the positions are swapped, so beginning always
            // precedes end. Equal positions count as forward.
            boolean forward = presenter.getBitmapReader().comparePositions(startPosition, endPosition) <= 0;
            Selection selection = forward ? new Selection(startPosition, endPosition) : new Selection(endPosition, startPosition);
            // The highlight is made on the first select and then reused, so every later move
            // updates the same object.
            if (currentHighlight == null) {
                currentHighlight = createHighlight(touchInfo);
            }
            final Highlight highlight = currentHighlight;
            highlight.location = selection.beginning;
            highlight.endLocation = selection.end;
            currentText = presenter.getBitmapReader().getTextBetween(selection.beginning, selection.end);
            highlight.setText(currentText);
            final ActionMap<Integer, PRectangle> boxes = highlightPresenter.findBoxes(highlight);
            // highlight and boxes are final locals, so the posted code shows what this task
            // computed even if a later task changes currentHighlight.
            post(() -> {
                highlightPresenter.showSelection(highlight, boxes, highlightPresenter.getCurrentColor(), highlight.getStyle(), false);
                if (ended) {
                    onHighlightSelected(highlight, boxes);
                }
            });
        });
    }
}

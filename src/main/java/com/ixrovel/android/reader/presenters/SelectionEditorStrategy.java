/*
 * Base for touch-driven text selection editing. Subclasses handle down, move and up events, while
 * this class holds the shared selection state. It keeps the highlight under edit, the selected
 * text, the last tracked touch and a pending-edit flag. It builds new highlights from the
 * highlight presenter's defaults and, through that presenter's selection view, shows the selection
 * popup or reports a cancel. Handle size is fixed in the constructor from the display density.
 */
package com.ixrovel.android.reader.presenters;

import android.content.res.Resources;
import android.util.Log;
import android.util.SparseIntArray;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.actions.CancellableTask;
import com.ixrovel.library.helpers.AnnotationHelper;

public abstract class SelectionEditorStrategy<PRESENTER extends ReaderPresenter, HIGHLIGHT_PRESENTER extends HighlightPresenter> {

    /**
     * Highlight under edit. isEditable, clearIfCurrent and consumeEditPending compare against it
     * by identity, not equality.
     */
    protected Highlight currentHighlight;

    protected final PRESENTER presenter;

    protected final AnnotationPresenter annotationCallbacks;

    protected final HIGHLIGHT_PRESENTER highlightPresenter;

    protected HighlightPresenter.SelectionView highlightListener;

    // Handle size in screen pixels
    protected final int handleWidth, handleHeight;

    /**
     * When set, onHighlightSelected removes the highlight instead of showing the popup.
     */
    protected boolean cancelled;

    /**
     * Selected text copied into each new highlight; reset and clearTouch clear it.
     */
    protected String currentText;

    protected final SparseIntArray sizeMap;

    /**
     * Time and point of the last tracked touch. A time of 0 or a null point means no touch has
     * been tracked.
     */
    protected long lastTouchTime;
    protected TouchInfo lastPoint;

    protected TouchInfo previousPoint;
    /**
     * Set by markEditPending. consumeEditPending treats a set flag as a reason to return false.
     */
    protected boolean editPending;

    public SelectionEditorStrategy(PRESENTER presenter, HIGHLIGHT_PRESENTER highlightPresenter,
                                   SparseIntArray sizeMap) {
        this.presenter = presenter;
        this.highlightPresenter = highlightPresenter;
        this.annotationCallbacks = this.presenter.getAnnotationPresenter();
        this.sizeMap = sizeMap;

        final Resources r = BookariApplication.getInstance().getResources();
        // Converts 24 density-independent pixels to screen pixels; for example, density 2.0 gives
        // 48.
        handleWidth = (int) (24 * r.getDisplayMetrics().density);
        handleHeight = (int) (24 * r.getDisplayMetrics().density);
    }

    /**
     * Sets the text through both setText and the text field. Colour and style come from the
     * highlight presenter, and the book id from its book infos.
     */
    protected final Highlight createHighlight(TouchInfo touchInfo) {
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.setText(currentText);
        highlight.text = currentText;
        highlight.color = highlightPresenter.getDefaultColor();
        highlight.highlightStyle = highlightPresenter.highlightStyle;
        highlight.bookId = highlightPresenter.getBookInfos().id;
        // The percentage comes from the touch's location, which the highlight takes below.
        highlight.percentage =
                highlightPresenter.getPercentage(touchInfo.location);
        highlight.location = touchInfo.location;
        return highlight;
    }

    protected final CancellableTask startTask(String name, Runnable command) {
        return presenter.startTask(name, command);
    }

    /** True while the highlight panel is open (HighlightPanel sets it). */
    protected boolean active;

    public final void setActive(boolean active) {
        this.active = active;
    }

    protected final boolean isPresenterActive() {
        return highlightPresenter.isSelectionMode();
    }

    public abstract void onTouchDown(TouchInfo touchInfo);

    public abstract void onTouchMove(TouchInfo touchInfo, boolean isDrag);

    public abstract void onTouchUp(TouchInfo touchInfo);

    public void reset() {
        currentText = null;
        editPending = false;
    }

    /**
     * Logs the request, clears the pending flag and calls the onEditEnded hook. The highlight's
     * popup is shown only when it is not the current highlight.
     */
    public void editHighlight(Highlight highlight, final HighlightPresenter.HighlightPosition positionToEdit,
                              TouchInfo touchInfo) {
        Log.w("SelectionEditorStrategy",
                "Edit highlight: " + highlight + ", positionToEdit: " + positionToEdit);

        editPending = false;
        onEditEnded();
        if (highlight != currentHighlight) {
            Log.w("SelectionEditorStrategy", "TODO: end current highlight...");
            highlightPresenter.showHighlightPopup(highlight);
        }
    }

    /** Accept external update of current selected highlight. */
    public final void setCurrentHighlight(Highlight highlight) {
        this.currentHighlight = highlight;
    }

    /**
     * Example: a first touch at (10,10) records its time and point. A later touch 1.5 units away
     * keeps both, while one 3 units away replaces them.
     */
    public final void trackTouch(TouchInfo touchInfo) {
        // Moves of 2 units or less keep the previous touch point
        if ((lastTouchTime == 0) || (lastPoint == null) || (lastPoint.distanceTo(touchInfo) > 2)) {
            lastTouchTime = System.currentTimeMillis();
            lastPoint = touchInfo;
        }
    }

    public void clearTouch() {
        currentText = null;
        lastPoint = null;
        lastTouchTime = 0;
    }

    public final void markEditPending() {
        this.editPending = true;
    }

    public final void clearEditPending(boolean value) {
        this.editPending = false;
    }

    /**
     * On cancel, clears the current highlight, removes the highlight from the presenter and tells
     * the selection view. Otherwise it shows the popup with the given actions.
     */
    protected void onHighlightSelected(Highlight highlight, ActionMap<Integer, PRectangle> actions) {
        if (cancelled) {
            setCurrentHighlight(null);
            presenter.removeHighlight(highlight);
            highlightPresenter.getSelectionView().onSelectionCancelled();
        } else {
            highlightPresenter.getSelectionView()
                    .showSelectionPopupFor(highlight, actions);
        }
    }

    /**
     * Empty hook called by editHighlight, for subclasses to override.
     */
    public void onEditEnded() {
    }

    public final void clearIfCurrent(Annotation element) {
        // Ensure this element is current edited annotation
        if (element == currentHighlight) {
            setCurrentHighlight(null);
        }
    }

    /**
     * Requires a Highlight that AnnotationHelper allows editing.
     */
    public final boolean isEditable(Annotation element) {
        // Ensure this is *not* the current highlight
        return element instanceof Highlight && AnnotationHelper.isEditable((Highlight) element) && element != currentHighlight;
    }

    /**
     * Posts through the highlight presenter to the owner's queue.
     */
    public final void post(final Runnable run) {
        highlightPresenter.runOnHost(run);
    }

    public final void setHighlightListener(HighlightPresenter.SelectionView tabListener) {
        this.highlightListener = tabListener;
    }

    /**
     * Returns true only when no edit is pending and the given highlight is the current one by
     * identity. Any false result also clears the flag; for example, editPending true with the same
     * highlight gives false and resets it.
     */
    public final boolean consumeEditPending(Highlight highlight) {
        boolean result = true;
        if (editPending || (highlight == null) || (currentHighlight == null) || (highlight != currentHighlight)) {
            editPending = false;
            result = false;
        }
        return result;
    }

    public final void clearCurrentHighlight() {
        this.currentHighlight = null;
    }

    public final Highlight getCurrentHighlight() {
        return currentHighlight;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

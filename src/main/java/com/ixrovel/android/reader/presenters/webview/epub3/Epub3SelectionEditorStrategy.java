/*
 * Selection editing for a book shown in a web page, where the page script tracks the touches and
 * works out the selected range. Only the touch-down is kept, in startTouchInfo. Moves and lifts
 * are ignored, and the callbacks that carry boxes, CFI ranges and text from the page are empty
 * hooks for a subclass. isEditing exposes the inherited editPending flag to subclasses without
 * letting them override it.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import android.util.SparseIntArray;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.SelectionEditorStrategy;

import java.util.List;

/**
 * The selection in a web page: a subclass sends the touches to the page's script, which answers
 * with the selection's CFI range and boxes ({@link #notifySelectionBoxes},
 * {@link #notifySelectionExtended}, {@link #endSelection}). By default the page selects by itself
 * and these do nothing.
 */
public class Epub3SelectionEditorStrategy extends SelectionEditorStrategy<Epub3Presenter, Epub3HighlightPresenter> {

    /** Where the selection started. */
    protected TouchInfo startTouchInfo;

    public Epub3SelectionEditorStrategy(Epub3Presenter presenter, Epub3HighlightPresenter highlightPresenter, SparseIntArray colorMap) {
        super(presenter, highlightPresenter, colorMap);
    }

    @Override
    public void onTouchDown(TouchInfo touchInfo) {
        // Remembers the touch that began the gesture; in this class only the next touch-down
        // replaces it.
        startTouchInfo = touchInfo;
    }

    @Override
    public void onTouchMove(TouchInfo touchInfo, boolean isDrag) {
    }

    @Override
    public void onTouchUp(TouchInfo touchInfo) {
    }

    /** The page started a selection over the range. */
    public void selectionStarted(String startCfi, String endCfi) {
    }

    /** The page's boxes of the selected range. */
    public void notifySelectionBoxes(List<PRectangle> boxes, String startCfi, String endCfi) {
    }

    /** The page's boxes of the range widened. */
    public void notifySelectionExtended(List<PRectangle> boxes, String startCfi, String endCfi) {
    }

    /** The selection ended on the page: its boxes, range and text. */
    public void endSelection(List<PRectangle> boxes, String cfi, String text) {
    }

    /** Gives the highlight the pages of its boxes. */
    public void setSelectionBoxes(Highlight highlight, ActionMap<Integer, PRectangle> boxes) {
    }

    /** An existing highlight is being edited (not a new selection). */
    protected final boolean isEditing() {
        // Final, so every subclass reads the same inherited flag when telling an edit of an
        // existing highlight from a new selection.
        return editPending;
    }
}

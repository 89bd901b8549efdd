/*
 * Tracks a handle drag while text is selected in a web page. The caller replaces the touch, asks
 * shouldUpdateSelection before querying the page, and stores the range the page reports with
 * setCfiRange or extendCfiRange.
 */
package com.ixrovel.android.reader.presenters.model;

import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.HighlightPresenter;

/**
 * A selection being dragged in a web page: the touch, the handle dragged and the CFI range the
 * page reported. The page is asked for new boxes only when the touch moved by a quarter of a
 * handle since the last ask.
 */
public final class SelectionTouchInfos {

    public TouchInfo touch;
    private final HighlightPresenter.HighlightPosition handle;
    private final int minMove;
    private TouchInfo lastSent;
    private String startCfi;
    private String endCfi;

    public SelectionTouchInfos(TouchInfo touch, HighlightPresenter.HighlightPosition handle, int handleWidth) {
        this.touch = touch;
        this.handle = handle;
        // A quarter of the handle width, but at least 1: a 40-pixel handle gives 10, and a 3-pixel
        // one gives 0, which becomes 1.
        this.minMove = Math.max(1, handleWidth / 4);
    }

    public void updateTouch(TouchInfo touch) {
        this.touch = touch;
    }

    /** True when the touch moved enough since the page was last asked (which it now is). */
    public boolean shouldUpdateSelection() {
        // The first call always passes. Later calls are skipped only when both x and y moved less
        // than minMove. With minMove 10, last (100,100) and now (105,112), y moved 12, so the page
        // is asked.
        if (lastSent != null && Math.abs(touch.x - lastSent.x) < minMove && Math.abs(touch.y - lastSent.y) < minMove) {
            return false;
        }
        lastSent = touch;
        return true;
    }

    public boolean isHandleOnRight() {
        return handle == HighlightPresenter.HighlightPosition.End;
    }

    /** The range the page selected. */
    public void setCfiRange(String startCfi, String endCfi) {
        this.startCfi = startCfi;
        this.endCfi = endCfi;
    }

    /** Widens the range: the start moves only with the start handle, the end with the end one. */
    public void extendCfiRange(String startCfi, String endCfi) {
        // A null end is always filled, whichever handle moves. Dragging the end handle over a
        // range with no start sets both ends; after that, only the end changes.
        if (this.startCfi == null || !isHandleOnRight()) {
            this.startCfi = startCfi;
        }
        if (this.endCfi == null || isHandleOnRight()) {
            this.endCfi = endCfi;
        }
    }

    public String getStartCfi() {
        return startCfi;
    }

    public String getEndCfi() {
        return endCfi;
    }
}

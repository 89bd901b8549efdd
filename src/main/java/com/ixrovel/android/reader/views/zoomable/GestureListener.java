/*
 * Turns gesture callbacks into scroll, zoom and tap actions on the zoomable page view it was built
 * for.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps and drags on the zoomable page view: a drag scrolls the pages, a double tap zooms at the
 * tapped point, a single tap goes to the scroll strategy. Flings are handled by the view.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomablePageView view;

    GestureListener(ZoomablePageView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming every down event keeps the gesture detector reporting the scrolls and taps that
        // follow it.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector reports distance as the previous position minus the current one, so the
        // negated values are the finger's own movement.
        view.scrollBy(-distanceX, -distanceY);
        view.invalidate();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Coordinates are cut to whole pixels for the scroll strategy.
        view.scrollStrategy.onDoubleTap((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        view.onSingleTap(e);
        return true;
    }
}

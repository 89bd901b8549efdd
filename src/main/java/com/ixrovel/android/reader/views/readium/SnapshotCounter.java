/*
 * Counts the page loads and layouts under way, and shows or hides the last-page snapshot view over
 * the web view around them. The presenter's screenshotVisible flag mirrors the snapshot's
 * visibility. Every begin should be matched by an end, and both methods synchronize on the
 * counter.
 */
package com.ixrovel.android.reader.views.readium;

import android.view.View;
import android.widget.ImageView;

import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter;

import logging.core.Logger;

/**
 * Counts the page loads and layouts in progress in the web view. While any is pending, the
 * snapshot of the last page stays over the web view so the new layout is not seen being built.
 */
public final class SnapshotCounter {

    /** What started or ended a count. */
    public enum EventTriggered {
        NONE
    }

    private final Epub3Presenter presenter;
    private final ImageView screenshotView;
    /**
     * Number of begins not yet ended; it never goes below zero.
     */
    private int pending;

    public SnapshotCounter(Epub3Presenter presenter, ImageView screenshotView) {
        this.presenter = presenter;
        this.screenshotView = screenshotView;
    }

    /** A load or layout starts; with show, the snapshot covers the web view until it ends. */
    public synchronized void begin(String tag, boolean show, EventTriggered event) {
        pending++;
        Logger.debug("snapshot begin " + tag + " (" + pending + ", " + event + ")");
        // The snapshot is shown only if the image view already holds a drawable, so an empty view
        // never covers the page.
        if (show && screenshotView != null && screenshotView.getDrawable() != null) {
            screenshotView.setVisibility(View.VISIBLE);
            presenter.screenshotVisible = true;
        }
    }

    /** A load or layout ended; with hide, the snapshot goes once none is pending. */
    public synchronized void end(String tag, boolean hide, EventTriggered event) {
        // An unmatched end leaves the count at zero instead of making it negative, so a later
        // begin still counts from one.
        pending = Math.max(0, pending - 1);
        Logger.debug("snapshot end " + tag + " (" + pending + ", " + event + ")");
        // With two loads begun, the first end leaves 1 and keeps the snapshot; only the second end
        // hides it.
        if (hide && pending == 0 && screenshotView != null) {
            screenshotView.setVisibility(View.GONE);
            presenter.screenshotVisible = false;
        }
    }
}

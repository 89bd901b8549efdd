/*
 * goTo compares the requested engine with the reader view's current one by identity. Null or the
 * same instance moves in place through the presenter, which queues the jump on its task queue; any
 * other engine reopens the book. reopen builds a book intent from the presenter's book and the
 * static bookOrigin, adds the location under the "LOCATION" extra and hands it to BookOpener.
 */
package com.ixrovel.android.reader.navigation;

import android.content.Intent;

import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.library.services.readerengines.ReaderSDK;

/**
 * Takes the reader to a position written by a reader engine: in place when it is the engine in
 * use, else by reopening the book with that engine.
 */
public final class ReaderNavigator {

    /** Set when the open book's details were changed elsewhere: the reader shows them again. */
    public static boolean refreshNeeded;

    private final ReaderView view;

    public ReaderNavigator(ReaderView view) {
        this.view = view;
    }

    public void goTo(ReaderSDK sdk, String location) {
        // Identity comparison: a different ReaderSDK instance always takes the reopen path.
        if (sdk == null || sdk == view.getReaderSdk()) {
            view.getPresenter().goToLocation(location);
        } else {
            reopen(sdk, location, false);
        }
    }

    /**
     * Opens the book again at the location (the engine to use is the book's, set by the caller);
     * this reader closes unless keepOpen.
     */
    public void reopen(ReaderSDK sdk, String location, boolean keepOpen) {
        ReaderPresenter presenter = view.getPresenter();
        // The intent is built from the presenter's current bookInfos, so setBook must have been
        // called, or the open command must have supplied the book.
        Intent intent = BookIntentFactory.create(presenter.getActivityWrapper(), presenter.bookInfos, BaseReaderView.bookOrigin);
        intent.putExtra("LOCATION", location);
        if (!keepOpen) {
            // finishActivity runs before BookOpener.open, so this reader is already closing when
            // the new one starts; keepOpen true leaves it running.
            view.getReaderChrome().finishActivity();
        }
        BookOpener.open(intent);
    }

    /**
     * The request that changes the day/night theme by restarting the reader: none, every engine
     * changes it in place.
     */
    public Intent createNightModeRequest(ReaderSDK sdk, String location) {
        return null;
    }
}

/*
 * Logs the message of a failed gallery feed load, then hands over to the GalleryLoader, whose
 * onFailed hides that gallery's row.
 */
package com.ixrovel.android.opds.utils;

import logging.core.Logger;

import io.reactivex.functions.Consumer;

/**
 * A gallery whose feed failed to load is hidden.
 */
final class GalleryErrorHandler implements Consumer<Throwable> {
    private final GalleryLoader loader;

    GalleryErrorHandler(GalleryLoader loader) {
        this.loader = loader;
    }

    @Override
    public void accept(Throwable error) {
        Logger.warn("Gallery not loaded: " + error.getMessage());
        loader.onFailed();
    }
}

/*
 * Puts off the network fetch of one gallery feed until subscription and wraps GalleryLoader.fetch,
 * so a null result becomes an empty Observable rather than a null item, which RxJava would reject.
 */
package com.ixrovel.android.opds.utils;

import com.ixrovel.opds.model.OpdsDocument;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Fetches a gallery's feed when subscribed; no feed gives no item.
 */
final class GalleryFetcher implements Callable<ObservableSource<OpdsDocument>> {
    private final GalleryLoader loader;

    GalleryFetcher(GalleryLoader loader) {
        this.loader = loader;
    }

    @Override
    public ObservableSource<OpdsDocument> call() {
        OpdsDocument document = loader.fetch();
        return document != null ? Observable.just(document) : Observable.empty();
    }
}

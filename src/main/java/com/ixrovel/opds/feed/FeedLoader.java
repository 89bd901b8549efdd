/*
 * Defers the blocking download and parse to subscription time, so updateFeed can run it on the I/O
 * scheduler.
 */
package com.ixrovel.opds.feed;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

final class FeedLoader implements Callable<Observable<Boolean>> {

    private final OpdsFeedManager manager;

    private final String url;

    public Observable<Boolean> call() {
        return Observable.just(this.manager.fetchFeed(this.url));
    }

    FeedLoader(final OpdsFeedManager manager, final String url) {
        this.manager = manager;
        this.url = url;
    }
}

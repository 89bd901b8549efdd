/*
 * Receives the result of a feed refresh and calls the optional callback only when the refresh
 * reported a change.
 */
package com.ixrovel.opds.feed;

import io.reactivex.functions.Consumer;

final class FeedCallbackConsumer implements Consumer<Boolean> {

    private final OpdsFeedManager.Callback callback;

    public void accept(final Boolean hasNewStores) {
        final OpdsFeedManager.Callback callback = this.callback;
        if (hasNewStores && callback != null) {
            callback.onComplete();
        }
    }

    FeedCallbackConsumer(final OpdsFeedManager.Callback callback) {
        this.callback = callback;
    }
}

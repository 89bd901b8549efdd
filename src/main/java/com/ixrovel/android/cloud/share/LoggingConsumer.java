/*
 * Ignores each emitted value and runs the popup's callback through RunnableUtils.run every time a
 * value arrives; nothing is logged here.
 */
package com.ixrovel.android.cloud.share;

import com.ixrovel.util.RunnableUtils;

import io.reactivex.functions.Consumer;

final class LoggingConsumer implements Consumer<Object> {
    private final RecommendPopup owner;

    LoggingConsumer(RecommendPopup recommendPopup) {
        this.owner = recommendPopup;
    }

    @Override
    public final void accept(Object obj) {
        RunnableUtils.run(this.owner.callback);
    }
}

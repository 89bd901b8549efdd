/*
 * Deferred source for WebPageActivity: on subscription it calls the presenter's loadBook on the
 * subscribing thread and emits that single boolean.
 */
package com.ixrovel.android.reader.activities;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

final class WebPageBookCheck implements Callable<ObservableSource<Boolean>> {
    private final WebPageActivity activity;

    @Override
    public final ObservableSource<Boolean> call() {
        return Observable.just(activity.presenter.loadBook());
    }

    WebPageBookCheck(WebPageActivity activity) {
        this.activity = activity;
    }
}

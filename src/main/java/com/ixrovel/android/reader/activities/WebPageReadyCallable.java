/*
 * Used with Observable.defer in WebPageView: loadBook runs only on subscription, on the io
 * scheduler, and its boolean is emitted as one item.
 */
package com.ixrovel.android.reader.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

final class WebPageReadyCallable implements Callable {

    private final WebPageView view;

    @Override
    public final Object call() {
        return Observable.just(
                Boolean.valueOf(this.view.webPagePresenter.loadBook()));
    }

    WebPageReadyCallable(WebPageView webPageView) {
        this.view = webPageView;
    }
}

/*
 * Base for background jobs. execute(host) builds the observable only at subscription, runs it on
 * the IO scheduler and delivers every emission and any error on the Android main thread. The work
 * hook is a chain (createObservable, then execute(), then request()), so a subclass may override
 * any one of them. Results pass through onSuccess, onComplete and onResult in that order, so a
 * subclass can step in at any level.
 */
package com.ixrovel.android.utils;

import com.ixrovel.android.library.util.ActivityWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.core.Logger;

/**
 * A piece of work run off the main thread, whose result comes back on the main thread to the host
 * that started it.
 * <p>
 * Subclasses supply the work as {@link #createObservable()} (also found under the names
 * {@link #execute()} and {@link #request()}), and take the result in {@link #onSuccess},
 * {@link #onComplete} or {@link #onResult} (each passes it on to the next) and errors in
 * {@link #onError}.
 *
 * @param <T> the result type
 */
public abstract class ObservableAction<T> {

    /** The work; by default {@link #execute()}. A null observable counts as an error. */
    protected Observable<T> createObservable() {
        return execute();
    }

    /** The work; by default {@link #request()}. */
    protected Observable<T> execute() {
        return request();
    }

    /** The work; by default none. */
    protected Observable<T> request() {
        // An empty observable completes without items, so none of the result callbacks run.
        return Observable.empty();
    }

    /** Runs the work on the IO scheduler and hands each result to the host on the main thread. */
    public void execute(final ActivityWrapper host) {
        // defer builds the observable inside the subscription, on the IO thread, so anything
        // createObservable throws reaches onError and not the caller.
        Observable.defer(this::createObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSuccess(result, host), error -> onError(error, host));
    }

    protected void onSuccess(T result, ActivityWrapper host) {
        onComplete(result, host);
    }

    protected void onComplete(T result, ActivityWrapper host) {
        onResult(result, host);
    }

    protected void onResult(T result, ActivityWrapper host) {
    }

    protected void onError(Throwable error, ActivityWrapper host) {
        Logger.error("action failed", error);
    }
}

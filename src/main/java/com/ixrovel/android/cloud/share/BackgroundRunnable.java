/*
 * Adapts a Runnable for Observable.defer. The task runs inside call, on whichever thread
 * subscribes, and the stream then emits true once.
 */
package com.ixrovel.android.cloud.share;

import com.ixrovel.util.RunnableUtils;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

final class BackgroundRunnable implements Callable<Observable<Boolean>> {
    private final Runnable task;

    @Override
    public final Observable<Boolean> call() {
        RunnableUtils.run(this.task);
        return Observable.just(true);
    }

    BackgroundRunnable(Runnable runnable) {
        this.task = runnable;
    }
}

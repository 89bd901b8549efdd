package com.ixrovel.android.license.update;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Wraps UpdateChecker's blocking version check so that Observable.defer runs it only at
 * subscription, on the scheduler chosen by the caller.
 */
final class VersionCheckCallable implements Callable<Observable<Boolean>> {
    private final UpdateChecker checker;

    @Override // java.util.concurrent.Callable
    public final Observable<Boolean> call() {
        return Observable.just(this.checker.isNewVersionAvailable());
    }

    VersionCheckCallable(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }
}

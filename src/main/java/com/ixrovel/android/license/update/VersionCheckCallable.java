package com.ixrovel.android.license.update;

import io.reactivex.i;

import java.util.concurrent.Callable;

/**
 * Defers the blocking version check until subscription, so it runs on the subscribing scheduler.
 */
final class VersionCheckCallable implements Callable<i<Boolean>> {
    private final UpdateChecker checker;

    @Override // java.util.concurrent.Callable
    public final i<Boolean> call() {
        return i.a(this.checker.isNewVersionAvailable());
    }

    VersionCheckCallable(UpdateChecker updateChecker) {
        this.checker = updateChecker;
    }
}

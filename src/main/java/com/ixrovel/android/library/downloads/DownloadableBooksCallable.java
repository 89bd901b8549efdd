/*
 * A deferred source of the partner books missing from the library. The library scan runs in
 * call(), at the time a subscriber asks for it and on that subscriber's thread, and not when the
 * callable is built. The result comes out as a single list.
 */
package com.ixrovel.android.library.downloads;

import com.ixrovel.android.partners.DownloadBook;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Lists, when subscribed, the partner's books to download.
 */
public final class DownloadableBooksCallable implements Callable<ObservableSource<List<DownloadBook>>> {
    private final DownloaderLauncher launcher;

    public DownloadableBooksCallable(DownloaderLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public ObservableSource<List<DownloadBook>> call() {
        return Observable.just(launcher.findMissingBooks());
    }
}

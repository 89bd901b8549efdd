/*
 * Callable that loads the held entry if needed and then returns its bookInfos wrapped by
 * BookInfosObservables, typed as a plain Object.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.util.BookInfosObservables;

import java.util.concurrent.Callable;

final class ExplorerModelLoader implements Callable<Object> {
    private final ExplorerModelHolder holder;

    ExplorerModelLoader(ExplorerModelHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object call() {
        holder.model.loadIfNeeded();
        return BookInfosObservables.toObservable(holder.model.bookInfos);
    }
}

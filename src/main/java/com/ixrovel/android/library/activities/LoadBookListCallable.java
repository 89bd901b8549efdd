/*
 * When called, reads every book info from the reader store and every document from the document
 * store. It pairs the two in one BookListData and emits that as a single-item Observable.
 */
package com.ixrovel.android.library.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

final class LoadBookListCallable
    implements Callable
{

    private final TabbedActivity activity;

    public final Object call()
    {
        TabbedActivity tabbedactivity = activity;
        return Observable.just(new BookListData(tabbedactivity.getApplicationInstance().getReaderStore().getAllBookInfos(), tabbedactivity.getApplicationInstance().getDocumentStore().findAll()));
    }

    LoadBookListCallable(TabbedActivity tabbedactivity)
    {
        activity = tabbedactivity;
    }
}

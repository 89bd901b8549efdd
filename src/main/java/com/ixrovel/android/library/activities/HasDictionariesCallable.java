/*
 * When called, runs the activity's dictionary fetch and wraps its boolean result in a single-item
 * Observable. The fetch therefore happens when call runs, not when the callable is built.
 */
package com.ixrovel.android.library.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

final class HasDictionariesCallable
    implements Callable
{

    private final DictionariesManagementActivity activity;

    public final Object call()
    {
        return Observable.just(Boolean.valueOf(activity.fetchDictionaries()));
    }

    HasDictionariesCallable(DictionariesManagementActivity dictionariesmanagementactivity)
    {
        activity = dictionariesmanagementactivity;
    }
}

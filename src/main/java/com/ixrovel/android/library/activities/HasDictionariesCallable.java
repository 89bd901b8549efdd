package com.ixrovel.android.library.activities;

import java.util.concurrent.Callable;

/**
 * Fetches dictionaries and yields whether the fetch returned true.
 */
final class HasDictionariesCallable
    implements Callable
{

    private final DictionariesManagementActivity activity;

    public final Object call()
    {
        return io.reactivex.i.a(Boolean.valueOf(activity.fetchDictionaries()));
    }

    HasDictionariesCallable(DictionariesManagementActivity dictionariesmanagementactivity)
    {
        activity = dictionariesmanagementactivity;
    }
}

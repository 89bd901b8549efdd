package com.ixrovel.android.library.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

/**
 * Callable that yields the activity counter's count, boxed and wrapped by Observable.just.
 */
final class LoadCountCallable
    implements Callable
{

    private final TabbedActivity activity;

    public final Object call()
    {
        // The counter field must be set before call runs, or this throws.
        return Observable.just(Integer.valueOf(activity.counter.getCount()));
    }

    LoadCountCallable(TabbedActivity tabbedactivity)
    {
        activity = tabbedactivity;
    }
}

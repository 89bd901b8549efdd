package com.ixrovel.android.library.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

/**
 * Callable whose result is wrapped by Observable.just around the activity's cloud connection
 * check.
 */
final class LoadCloudStatusCallable
    implements Callable
{

    private final TabbedActivity activity;

    public final Object call()
    {
        // The check runs wherever the callable is invoked, so the thread is chosen by whoever
        // subscribes.
        return Observable.just(activity.checkCloudConnection());
    }

    LoadCloudStatusCallable(TabbedActivity tabbedactivity)
    {
        activity = tabbedactivity;
    }
}

/*
 * Takes a Boolean cloud-connection result and shows the connection error on the tabbed activity
 * only when the value is false.
 */
package com.ixrovel.android.library.activities;

import io.reactivex.functions.Consumer;

final class CloudConnectionErrorConsumer
    implements Consumer
{

    private final TabbedActivity activity;

    public final void accept(Object obj)
    {
        TabbedActivity tabbedactivity = activity;
        // A null value throws NullPointerException on unboxing, and a non-Boolean value throws
        // ClassCastException.
        if (!((Boolean)obj).booleanValue())
        {
            tabbedactivity.displayCloudErrorConnection();
        }
    }

    CloudConnectionErrorConsumer(TabbedActivity tabbedactivity)
    {
        activity = tabbedactivity;
    }
}

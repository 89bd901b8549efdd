/*
 * Dialog click listener that starts the tabbed activity's synchronization on any button press,
 * without checking which button was pressed.
 */
package com.ixrovel.android.library.activities;

import android.content.DialogInterface;

final class SynchronizeClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final TabbedActivity activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.synchronize();
    }

    SynchronizeClickListener(TabbedActivity tabbedactivity)
    {
        activity = tabbedactivity;
    }
}

/*
 * Shows the tabbed activity's status message through DateFormatUtils.showMessage. The message is
 * read when run executes, not when the runnable is built.
 */
package com.ixrovel.android.library.activities;

import com.ixrovel.android.utils.DateFormatUtils;

final class ShowMessageRunnable
    implements Runnable
{

    private final TabbedActivity activity;

    ShowMessageRunnable(TabbedActivity tabbedactivity)
    {
        activity = tabbedactivity;
    }

    public final void run()
    {
        TabbedActivity tabbedactivity = activity;
        DateFormatUtils.showMessage(tabbedactivity, tabbedactivity.getStatusMessage());
    }
}

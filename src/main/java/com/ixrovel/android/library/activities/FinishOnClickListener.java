/*
 * Dialog click listener that finishes the update-book activity for any button and ignores the
 * button index.
 */
package com.ixrovel.android.library.activities;

import android.content.DialogInterface;

final class FinishOnClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final UpdateBookActivity activity;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }

    FinishOnClickListener(UpdateBookActivity updatebookactivity)
    {
        activity = updatebookactivity;
    }
}

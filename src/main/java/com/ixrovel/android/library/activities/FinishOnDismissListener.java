/*
 * Finishes the update-book activity whenever the dialog is dismissed, so closing the dialog also
 * closes the screen.
 */
package com.ixrovel.android.library.activities;

import android.content.DialogInterface;

final class FinishOnDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    private final UpdateBookActivity activity;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        activity.finish();
    }

    FinishOnDismissListener(UpdateBookActivity updatebookactivity)
    {
        activity = updatebookactivity;
    }
}

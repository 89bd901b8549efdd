/*
 * Asks the input method manager to show the soft keyboard for the edit dialog's title field, using
 * the dialog's activity to get the service.
 */
package com.ixrovel.android.library.bookinfos;

import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable
    implements Runnable
{

    private final BookInfosEditDialog holder;

    public final void run()
    {
        ((InputMethodManager)holder.activity.getSystemService("input_method")).showSoftInput(holder.titleField, 0);
    }

    ShowKeyboardRunnable(BookInfosEditDialog bookinfoseditdialog)
    {
        holder = bookinfoseditdialog;
    }
}

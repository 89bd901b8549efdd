/*
 * Keeps the activity, book and context that were current when the success dialog was built. On a
 * button press it passes them, with the button index, to handleDialogChoice, which uses that index
 * to choose between open, go to the library and close.
 */
package com.ixrovel.android.library.services.download;

import android.content.Context;
import android.content.DialogInterface;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * The choice made in the "downloaded" dialog: open the book, go to the library or close.
 */
final class DownloadSuccessDialogListener implements DialogInterface.OnClickListener {
    private final DownloadBookTask task;
    private final ActivityWrapper activity;
    private final BookInfos book;
    private final Context context;

    DownloadSuccessDialogListener(DownloadBookTask task, ActivityWrapper activity, BookInfos book, Context context) {
        this.task = task;
        this.activity = activity;
        this.book = book;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.handleDialogChoice(activity, book, context, which);
    }
}

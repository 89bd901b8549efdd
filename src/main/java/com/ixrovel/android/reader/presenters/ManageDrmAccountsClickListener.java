/*
 * Dialog click handler that opens ManageDrmAccountsActivity for the book's DRM info and then runs
 * the presenter's afterDialogAction. The button index is ignored, so every button it is attached
 * to behaves the same.
 */
package com.ixrovel.android.reader.presenters;

import android.content.Context;
import android.content.DialogInterface;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.prefs.activities.ManageDrmAccountsActivity;
import com.ixrovel.util.RunnableUtils;

final class ManageDrmAccountsClickListener implements DialogInterface.OnClickListener {
    private final BookInfos bookInfos;
    private final ReaderPresenter presenter;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReaderPresenter readerPresenter = presenter;
        BookInfos bookInfos = this.bookInfos;
        Context context = readerPresenter.getActivityWrapper().getContext();
        // The intent is started from the presenter's current activity context. The follow-up
        // action runs as soon as startActivity returns, without waiting for the opened screen.
        context.startActivity(ManageDrmAccountsActivity.createIntentWithDrmInfo(context, bookInfos.getDrmInfo()));
        RunnableUtils.run(readerPresenter.afterDialogAction);
    }

    ManageDrmAccountsClickListener(ReaderPresenter readerPresenter, BookInfos bookInfos2) {
        presenter = readerPresenter;
        bookInfos = bookInfos2;
    }
}

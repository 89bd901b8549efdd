/*
 * Click listener for the path of a missing file when file management is on; a tap opens the file
 * picker so the user can locate the book.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;

final class LocateFileClickListener implements View.OnClickListener {
    private final BookInfoAdapter owner;
    private final BookInfos bookInfos;

    LocateFileClickListener(final BookInfoAdapter owner, final BookInfos bookInfos) {
        this.owner = owner;
        this.bookInfos = bookInfos;
    }

    @Override
    public final void onClick(View view) {
        this.owner.openFilePicker(this.bookInfos);
    }
}

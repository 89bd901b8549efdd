/*
 * Click listener for the path of an existing file when file actions are on; a tap calls
 * moveToFolder, which opens the folder picker with request code 2.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;

final class MoveToFolderClickListener implements View.OnClickListener {
    private final BookInfoAdapter owner;
    private final BookInfos bookInfos;

    MoveToFolderClickListener(final BookInfoAdapter owner, final BookInfos bookInfos) {
        this.owner = owner;
        this.bookInfos = bookInfos;
    }

    @Override
    public final void onClick(View view) {
        this.owner.moveToFolder(this.bookInfos);
    }
}

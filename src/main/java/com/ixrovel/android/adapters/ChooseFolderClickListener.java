/*
 * Click listener for the file path of an existing file when file actions are off; a tap calls
 * chooseFolder, which opens the folder picker for the bound book.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;

final class ChooseFolderClickListener implements View.OnClickListener {
    private final BookInfoAdapter owner;
    private final BookInfos bookInfos;

    ChooseFolderClickListener(final BookInfoAdapter owner, final BookInfos bookInfos) {
        this.owner = owner;
        this.bookInfos = bookInfos;
    }

    @Override
    public final void onClick(View view) {
        this.owner.chooseFolder(this.bookInfos);
    }
}

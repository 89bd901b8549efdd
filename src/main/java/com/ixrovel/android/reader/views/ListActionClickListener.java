/*
 * Dialog button listener that passes the bookmark and list captured at construction to the reader
 * view's shareWarnings, ignoring which button was clicked.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

import com.ixrovel.bookmarks.Bookmark2;

import java.util.List;

final class ListActionClickListener implements DialogInterface.OnClickListener {

    private final BaseReaderView dialog;
    private final Bookmark2 entry;
    /**
     * Raw list handed unchanged to shareWarnings.
     */
    private final List entries;

    ListActionClickListener(BaseReaderView dialog, Bookmark2 entry, List entries) {
        this.dialog = dialog;
        this.entry = entry;
        this.entries = entries;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int x) {
        this.dialog.shareWarnings(entry, entries);
    }
}

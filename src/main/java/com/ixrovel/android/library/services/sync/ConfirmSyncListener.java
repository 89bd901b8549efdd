/*
 * Handles the positive button of the out-of-folder sync dialog by starting the sync through
 * BookSynchronizer.confirmSync. collection is the full request, and list holds the books that
 * failed the library check.
 */
package com.ixrovel.android.library.services.sync;

import android.content.DialogInterface;

import java.util.Collection;
import java.util.List;

final class ConfirmSyncListener implements DialogInterface.OnClickListener {
    private final BookSynchronizer sync;
    private final Collection collection;
    private final List list;

    ConfirmSyncListener(BookSynchronizer bookSynchronizer, Collection collection, List list) {
        this.sync = bookSynchronizer;
        this.collection = collection;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.sync.confirmSync(this.collection, this.list);
    }
}

/*
 * Handles the negative button of the out-of-folder sync dialog by calling
 * BookSynchronizer.onCancel, whichever button index arrives.
 */
package com.ixrovel.android.library.services.sync;

import android.content.DialogInterface;

final class CancelSyncListener implements DialogInterface.OnClickListener {
    private final BookSynchronizer sync;

    CancelSyncListener(BookSynchronizer bookSynchronizer) {
        this.sync = bookSynchronizer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.sync.onCancel();
    }
}

/*
 * Handles cancellation of the out-of-folder sync dialog by back press or outside tap, calling
 * BookSynchronizer.onDismiss.
 */
package com.ixrovel.android.library.services.sync;

import android.content.DialogInterface;

final class DismissSyncListener implements DialogInterface.OnCancelListener {
    private final BookSynchronizer sync;

    DismissSyncListener(BookSynchronizer bookSynchronizer) {
        this.sync = bookSynchronizer;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.sync.onDismiss();
    }
}

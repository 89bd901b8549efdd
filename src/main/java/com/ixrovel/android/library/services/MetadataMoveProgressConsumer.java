/*
 * Sets each percent emitted by the move on the shared progress dialog; events that arrive while
 * the dialog is null, before it shows or after it closed, are dropped.
 */
package com.ixrovel.android.library.services;

import io.reactivex.functions.Consumer;

/**
 * Moves the metadata move's progress bar.
 */
public final class MetadataMoveProgressConsumer implements Consumer<Integer> {
    private final MetadataFolderMover mover;

    public MetadataMoveProgressConsumer(MetadataFolderMover mover) {
        this.mover = mover;
    }

    @Override
    public void accept(Integer percent) {
        if (mover.progressDialog != null) {
            mover.progressDialog.setProgress(percent);
        }
    }
}

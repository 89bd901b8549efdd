/*
 * Logs a failed metadata move and then ends it the way a success ends, through onMoveCompleted, so
 * the progress dialog closes and the onMoved callback still runs.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.library.activities.MnoActivity;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

/**
 * A metadata move that failed ends like one that succeeded: the library is shown again.
 */
public final class MetadataMoveErrorConsumer implements Consumer<Throwable> {
    private final MetadataFolderMover mover;
    private final MnoActivity activity;

    public MetadataMoveErrorConsumer(MetadataFolderMover mover, MnoActivity activity) {
        this.mover = mover;
        this.activity = activity;
    }

    @Override
    public void accept(Throwable error) {
        Logger.error("Metadata move failed", error);
        mover.onMoveCompleted(activity);
    }
}

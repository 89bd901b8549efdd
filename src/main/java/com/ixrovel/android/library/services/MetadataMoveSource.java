/*
 * Runs the folder move on subscription and hands it the emitter, so the move reports its percent
 * progress and completion on the thread the subscription runs on.
 */
package com.ixrovel.android.library.services;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The metadata move, as the percent of books handled.
 */
public final class MetadataMoveSource implements ObservableOnSubscribe<Integer> {
    private final MetadataFolderMover mover;

    public MetadataMoveSource(MetadataFolderMover mover) {
        this.mover = mover;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) {
        mover.move(emitter);
    }
}

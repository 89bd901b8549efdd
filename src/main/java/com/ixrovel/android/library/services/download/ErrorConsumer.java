/*
 * Logs any throwable of a download-and-import stream as an error, with no dialog and no other
 * reaction.
 */
package com.ixrovel.android.library.services.download;

import io.reactivex.functions.Consumer;
import logging.core.Logger;

/**
 * Logs the failure of a download and import run without a screen of its own.
 */
final class ErrorConsumer implements Consumer<Throwable> {
    /**
     * A single shared instance, since the consumer has no state.
     */
    static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {
    }

    @Override
    public void accept(Throwable error) {
        Logger.error("Download and import failed", error);
    }
}

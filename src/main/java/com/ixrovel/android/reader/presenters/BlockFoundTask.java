/*
 * Carries a found block rectangle and its listener as a runnable. Running it logs the block and
 * hands it to the listener on whatever executor runs the task.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.jpaper.util.PRectangle;
import logging.core.Logger;

final class BlockFoundTask implements Runnable {

    private final PRectangle block;
    private final ReaderPresenter.BlockListener listener;

    BlockFoundTask(PRectangle block, ReaderPresenter.BlockListener listener) {
        this.block = block;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.debug("Found block: " + block);
        listener.onBlockFound(block);
    }

}

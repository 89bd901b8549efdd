package com.ixrovel.android.reader.views.audio;

import android.support.design.widget.BottomSheetBehavior;

/**
 * Collapses the player's sheet and hides the reader's sliding drawer; posted 250 ms after a
 * locked show.
 */
final class CollapseSheetRunnable implements Runnable {
    private final AudioPlayerView playerView;

    CollapseSheetRunnable(AudioPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        BottomSheetBehavior.from(playerView.sheetContainer).setState(BottomSheetBehavior.STATE_COLLAPSED);
        playerView.readerView.hideSlidingDrawer();
    }
}

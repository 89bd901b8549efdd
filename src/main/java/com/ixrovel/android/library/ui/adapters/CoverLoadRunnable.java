/*
 * Rebinds one row through notifyItemChanged. The position is fixed when the task is made, so if
 * rows move before run, the row then at that index is rebound.
 */
package com.ixrovel.android.library.ui.adapters;

/**
 * Binds a row again once its cover view has been laid out (its cover can then be loaded at its
 * size).
 */
final class CoverLoadRunnable implements Runnable {
    private final HomeBookAdapter adapter;
    private final int position;

    CoverLoadRunnable(HomeBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}

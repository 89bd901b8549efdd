/*
 * Clears Glide's memory cache when run; saveCover posts it to the UI thread, where Glide requires
 * that call.
 */
package com.ixrovel.android.adapters;

final class ClearCacheRunnable implements Runnable {
    private final BookInfoAdapter owner;

    @Override
    public final void run() {
        this.owner.imageLoader.clearMemory();
    }

    ClearCacheRunnable(final BookInfoAdapter owner) {
        this.owner = owner;
    }
}

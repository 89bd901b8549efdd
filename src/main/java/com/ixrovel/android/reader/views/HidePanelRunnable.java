package com.ixrovel.android.reader.views;

import com.ixrovel.android.utils.ViewUtils;

/**
 * Runnable that sets the owner's lock view to gone when it runs.
 */
final class HidePanelRunnable implements Runnable {
    private final CurlPageView owner;

    @Override
    public final void run() {
        ViewUtils.setGone(owner.lockView);
    }

    HidePanelRunnable(CurlPageView owner) {
        this.owner = owner;
    }
}

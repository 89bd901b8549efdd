/*
 * Makes a curl page view's lock view visible later. The owner's lockView field is read when the
 * runnable runs, not when it is made.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.utils.ViewUtils;

/**
 * Runnable that makes the owner's lock view visible when it runs.
 */
final class ShowLockViewRunnable implements Runnable {
    private final CurlPageView owner;

    @Override
    public final void run() {
        ViewUtils.setVisible(owner.lockView);
    }

    ShowLockViewRunnable(CurlPageView owner) {
        this.owner = owner;
    }
}

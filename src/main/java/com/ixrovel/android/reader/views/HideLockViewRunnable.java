/*
 * Makes the curl page view's lock view gone; as a Runnable, it can be posted to run later.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.utils.ViewUtils;

final class HideLockViewRunnable implements Runnable {
    private final CurlPageView owner;

    @Override
    public final void run() {
        ViewUtils.setGone(owner.lockView);
    }

    HideLockViewRunnable(CurlPageView owner) {
        this.owner = owner;
    }
}

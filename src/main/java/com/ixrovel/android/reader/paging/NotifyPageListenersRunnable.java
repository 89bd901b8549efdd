/*
 * Task posted by notifyPageListeners that reports the navigator's currentPage and pageCount to
 * each page listener, reading both fields when it runs rather than when it was posted.
 */
package com.ixrovel.android.reader.paging;

import com.ixrovel.android.reader.model.PageListener;

final class NotifyPageListenersRunnable implements Runnable {
    private final PageNavigator navigator;

    @Override
    public final void run() {
        PageNavigator pageNavigator = this.navigator;
        for (PageListener listener : pageNavigator.pageListeners) {
            listener.onPageChanged(pageNavigator.currentPage, pageNavigator.pageCount);
        }
    }

    NotifyPageListenersRunnable(PageNavigator pageNavigator) {
        this.navigator = pageNavigator;
    }
}

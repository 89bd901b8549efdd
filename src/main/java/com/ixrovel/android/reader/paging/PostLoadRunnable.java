package com.ixrovel.android.reader.paging;

/**
 * Runs after loadPages; queues the reset notice, then has the reader view show the connection
 * error toast.
 */
final class PostLoadRunnable implements Runnable {
    private final PageNavigator navigator;

    @Override
    public final void run() {
        PageNavigator pageNavigator = this.navigator;
        // The reset notice is posted again, so onPagesLoaded runs before listeners hear about the
        // reset.
        pageNavigator.post(new NotifyListenersResetRunnable(pageNavigator));
        pageNavigator.presenter.getReaderView().showConnectionErrorToast();
    }

    PostLoadRunnable(PageNavigator pageNavigator) {
        this.navigator = pageNavigator;
    }
}

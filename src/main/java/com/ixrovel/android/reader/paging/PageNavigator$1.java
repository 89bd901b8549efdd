/*
 * Task that reloads the navigator's pages, jumps the book reader to the stored page index, then
 * asks the presenter to refresh its view and pages, in that order.
 */
package com.ixrovel.android.reader.paging;

public final class PageNavigator$1 implements Runnable {
    final PageNavigator navigator;

    final int pageIndex;

    public PageNavigator$1(PageNavigator pageNavigator, int i) {
        this.navigator = pageNavigator;
        this.pageIndex = i;
    }

    @Override
    public final void run() {
        this.navigator.loadPages();
        this.navigator.bookReader.gotoPage((double) this.pageIndex);
        this.navigator.presenter.refreshView();
        this.navigator.presenter.refreshPages();
    }
}

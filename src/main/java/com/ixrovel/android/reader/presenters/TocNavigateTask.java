/*
 * Runnable that makes the navigator's presenter navigate its view to one table-of-contents item.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.model.TocItem;

final class TocNavigateTask implements Runnable {

    private final TocPresenter.Navigator holder;

    private final TocItem tocItem;

    TocNavigateTask(TocPresenter.Navigator navigator, TocItem toc) {
        this.holder = navigator;
        this.tocItem = toc;
    }

    @Override
    public void run() {
        // The presenter and view are read from the navigator when the task runs.
        holder.presenter.navigate(holder.view, tocItem);
    }
}

/*
 * Handed to the drawer's runWhenIdle by OpenDrawerRunnable; it posts CloseDrawerRunnable through
 * the presenter with a 300 ms delay, so the drawer opened by openNavigationOnce is shown briefly
 * and then closed.
 */
package com.ixrovel.android.reader.chrome;

import com.ixrovel.android.view.CustomDrawerLayout;

final class PostCloseDrawerRunnable implements Runnable {
    private final BaseReaderPresenter presenter;
    private final CustomDrawerLayout drawer;

    @Override
    public final void run() {
        BaseReaderPresenter presenter = this.presenter;
        CustomDrawerLayout drawer = this.drawer;
        presenter.postDelayed(new CloseDrawerRunnable(drawer), 300L);
    }

    PostCloseDrawerRunnable(BaseReaderPresenter presenter, CustomDrawerLayout drawer) {
        this.presenter = presenter;
        this.drawer = drawer;
    }
}

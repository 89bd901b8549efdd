/*
 * Looks up drawer_layout through the presenter, opens its start drawer, then asks the drawer to
 * run PostCloseDrawerRunnable once idle, which schedules the close. The cast requires
 * drawer_layout to exist and to be a CustomDrawerLayout.
 */
package com.ixrovel.android.reader.chrome;

import android.support.v4.view.GravityCompat;

import com.ixrovel.android.view.CustomDrawerLayout;
import com.ixrovel.assimil.de.en_uk.german.R;

final class OpenDrawerRunnable implements Runnable {
    private final BaseReaderPresenter presenter;

    @Override
    public final void run() {
        BaseReaderPresenter presenter = this.presenter;
        CustomDrawerLayout findViewById = (CustomDrawerLayout) presenter.findViewById(R.id.drawer_layout);
        findViewById.openDrawer(GravityCompat.START);
        findViewById.runWhenIdle(new PostCloseDrawerRunnable(presenter, findViewById));
    }

    OpenDrawerRunnable(BaseReaderPresenter presenter) {
        this.presenter = presenter;
    }
}

/*
 * Rx consumer that, for any emitted value, refreshes a home book list fragment and then updates
 * the home activity's welcome panel. The emitted value itself is ignored.
 */
package com.ixrovel.android.home;

import io.reactivex.functions.Consumer;

final class RefreshConsumer implements Consumer {
    private final HomeBookListFragment listFragment;
    private final HomeActivity activity;

    RefreshConsumer(HomeBookListFragment fragment, HomeActivity activite) {
        listFragment = fragment;
        activity = activite;
    }

    @Override
    public final void accept(Object obj) {
        HomeBookListFragment fragment = this.listFragment;
        HomeActivity activite = this.activity;

        fragment.refreshList();
        activite.setWelcomePanelVisibility();
    }
}

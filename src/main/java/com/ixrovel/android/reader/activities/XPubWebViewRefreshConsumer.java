/*
 * Ignores the emitted item and calls the fragment's loadXPubPage for every emission, so each event
 * from the source triggers a page reload.
 */
package com.ixrovel.android.reader.activities;

import io.reactivex.functions.Consumer;

final class XPubWebViewRefreshConsumer
        implements Consumer<Object> {

    private final XPubWebViewFragment fragment;

    XPubWebViewRefreshConsumer(XPubWebViewFragment xPubWebViewFragment) {
        this.fragment = xPubWebViewFragment;
    }

    @Override
    public final void accept(final Object o) throws Exception {
        this.fragment.loadXPubPage();
    }
}

/*
 * Shared long-click listener whose result comes from XPubWebViewFragment.isLongClickEnabled();
 * returning true consumes the long press and skips the view's default handling.
 */
package com.ixrovel.android.reader.activities;

import android.view.View;

final class XPubLongClickListener implements View.OnLongClickListener {

    static final View.OnLongClickListener LONG_CLICK_LISTENER = new XPubLongClickListener();

    private XPubLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return XPubWebViewFragment.isLongClickEnabled();
    }
}

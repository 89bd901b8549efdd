/*
 * Shared, stateless long-click listener whose result comes from
 * ReadiumWebViewFragment.isLongClickEnabled, which returns true, so each long click counts as
 * consumed.
 */
package com.ixrovel.android.reader.activities;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
    static final View.OnLongClickListener INSTANCE = new LongClickBlocker();

    private LongClickBlocker() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return ReadiumWebViewFragment.isLongClickEnabled();
    }
}

/*
 * Shared stateless long-click listener that returns false, so each long click is reported as
 * unhandled.
 */
package com.ixrovel.android.library.activities;

import android.view.View;

final class NoOpLongClickListener
    implements android.view.View.OnLongClickListener
{

    static final android.view.View.OnLongClickListener instance = new NoOpLongClickListener();

    private NoOpLongClickListener()
    {
    }

    public final boolean onLongClick(View view)
    {
        return false;
    }
}

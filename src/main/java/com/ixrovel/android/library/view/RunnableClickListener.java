/*
 * Adapts a Runnable to a dialog button: every press runs it through RunnableUtils, whatever the
 * button code.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class RunnableClickListener implements DialogInterface.OnClickListener {

    private final Runnable action;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RunnableUtils.run(action);
    }

    RunnableClickListener(final Runnable action) {
        this.action = action;
    }
}

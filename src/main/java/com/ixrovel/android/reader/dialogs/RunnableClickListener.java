/*
 * Adapts a Runnable to a dialog click listener. Any button's click passes the stored action to
 * RunnableUtils.run, whichever option was pressed.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

public final class RunnableClickListener implements DialogInterface.OnClickListener {

    private final Runnable action;

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        RunnableUtils.run(action);
    }

    public RunnableClickListener(Runnable runnable) {
        action = runnable;
    }
}

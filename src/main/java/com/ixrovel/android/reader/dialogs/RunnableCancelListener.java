/*
 * Adapts a Runnable to a dialog cancel listener: cancelling the dialog passes the stored action to
 * RunnableUtils.run.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

public final class RunnableCancelListener implements DialogInterface.OnCancelListener {

    private final Runnable action;

    @Override
    public final void onCancel(DialogInterface dialog) {
        RunnableUtils.run(action);
    }

    public RunnableCancelListener(Runnable runnable) {
        action = runnable;
    }
}

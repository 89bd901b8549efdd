/*
 * Dialog button handler that runs the owner's dismiss action on any click, whichever button fired,
 * just as the back key does.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    private final BaseReaderView owner;

    DialogCancelListener(BaseReaderView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RunnableUtils.run(owner.dismissAction);
    }
}

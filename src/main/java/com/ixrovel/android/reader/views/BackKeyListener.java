/*
 * Dialog key handler that consumes the back key by running the owner's dismiss action; every other
 * key returns false so the dialog handles it normally.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixrovel.util.RunnableUtils;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private final BaseReaderView owner;

    BackKeyListener(BaseReaderView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        RunnableUtils.run(owner.dismissAction);
        return true;
    }
}

/*
 * Saves the tag dialog's current list when the dialog is cancelled, for example with the back key,
 * so edits made so far are not lost.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

final class TagCancelListener implements DialogInterface.OnCancelListener {

    private final TagEditDialog owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.save();
    }

    TagCancelListener(final TagEditDialog owner) {
        this.owner = owner;
    }
}

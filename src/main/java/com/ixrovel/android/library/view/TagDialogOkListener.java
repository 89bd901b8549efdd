/*
 * Handles the close button. It first adds any tag still typed in the field, then saves the whole
 * list to the document and notifies the listener.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

final class TagDialogOkListener implements DialogInterface.OnClickListener {

    private final TagEditDialog owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TagEditDialog tagEditDialog = owner;
        tagEditDialog.addTag();
        tagEditDialog.save();
    }

    TagDialogOkListener(final TagEditDialog owner) {
        this.owner = owner;
    }
}

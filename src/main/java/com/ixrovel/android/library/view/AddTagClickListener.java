/*
 * Handles the add-tag button. It asks the owning tag dialog to add the typed tag and refreshes the
 * dialog only when a tag was really added.
 */
package com.ixrovel.android.library.view;

import android.view.View;

final class AddTagClickListener implements View.OnClickListener {

    private final TagEditDialog owner;

    @Override
    public final void onClick(View v) {
        TagEditDialog tagEditDialog = owner;
        if (tagEditDialog.addTag()) {
            tagEditDialog.refresh();
        }
    }

    AddTagClickListener(final TagEditDialog owner) {
        this.owner = owner;
    }
}

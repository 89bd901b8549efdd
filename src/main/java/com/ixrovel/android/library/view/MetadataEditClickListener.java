/*
 * Handles the metadata edit dialog's buttons. Delete asks for confirmation and then deletes
 * through MetadataDeleteRunnable, Save renames through the manager and reports either a rename or
 * a merge, and Close does nothing.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;

final class MetadataEditClickListener implements DialogInterface.OnClickListener {

    private final MetadataEditDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MetadataEditDialog metadataEditDialog = dialog;
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Collections get their own confirmation text; every other type uses the generic
                // one.
                int confirmDeleteId =
                        metadataEditDialog.metadata.type != TypeMetadata.COLLECTION ?
                        R.string.confirm_delete :
                        R.string.collections_confirm_delete;
                DialogBuilder.showConfirmDialog(metadataEditDialog.activity, R.string.delete_label, confirmDeleteId, new MetadataDeleteRunnable(metadataEditDialog));
                break;

            case DialogInterface.BUTTON_POSITIVE:
                String newName = metadataEditDialog.nameField.getText().toString().trim();
                // The typed name is trimmed first, and Save does nothing when the trimmed text
                // equals the current name. An empty name is still passed to the manager.
                if (!newName.equals(metadataEditDialog.metadata.name)) {

                    Metadata2 renamed = metadataEditDialog.manager.rename(metadataEditDialog.metadata, newName);
                    if (metadataEditDialog.listener != null) {
                        // rename returns the entry that now holds the name. A different object
                        // means the edited entry was merged into an existing one; the same object
                        // means a plain rename.
                        if (renamed != metadataEditDialog.metadata) {
                            metadataEditDialog.listener.onMetadataMerged(metadataEditDialog.metadata, renamed);
                        } else {
                            metadataEditDialog.listener.onMetadataRenamed(metadataEditDialog.metadata);
                        }
                    }
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                break;

            default:
        }
    }

    MetadataEditClickListener(final MetadataEditDialog metadataEditDialog) {
        dialog = metadataEditDialog;
    }
}

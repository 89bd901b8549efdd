/*
 * Runs after the user confirms a delete. It removes the dialog's metadata through its manager and
 * then tells the dialog's listener, if there is one, which entry was deleted.
 */
package com.ixrovel.android.library.view;

final class MetadataDeleteRunnable implements Runnable {

    private final MetadataEditDialog dialog;

    @Override
    public final void run() {
        MetadataEditDialog metadataEditDialog = dialog;
        metadataEditDialog.manager.delete(metadataEditDialog.metadata);
        if (metadataEditDialog.listener != null) {
            metadataEditDialog.listener.onMetadataDeleted(metadataEditDialog.metadata);
        }
    }

    MetadataDeleteRunnable(final MetadataEditDialog metadataEditDialog) {
        this.dialog = metadataEditDialog;
    }
}

/*
 * Button listener for the delete confirmation dialog that links the clicked button back to the
 * deleter holding the pending request.
 */
package com.ixrovel.android.library.services;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class DeleteClickListener implements DialogInterface.OnClickListener {

    private final DocumentDeleter deleter;
    private final DeleteRequest request;

    DeleteClickListener(DocumentDeleter deleter, DeleteRequest request) {
        this.deleter = deleter;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DocumentDeleter documentDeleter = this.deleter;
        DeleteRequest deleteRequest = this.request;
        // Only the positive button deletes.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            documentDeleter.performDelete(deleteRequest);
        }
        // Runs for every button, so onDone fires whether or not anything was deleted.
        RunnableUtils.runSafely(documentDeleter.onDone);
    }
}

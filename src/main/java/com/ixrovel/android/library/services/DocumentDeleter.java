/*
 * Template for confirm-then-delete of library documents. delete builds the message and a
 * DeleteRequest from the selection and labels the request's synced and unsynced sections by their
 * counts. It then shows a DeleteDocumentsDialog whose button listener calls back into
 * performDelete. Subclasses supply the document type, labels, message and the actual deletion.
 */
package com.ixrovel.android.library.services;

import android.content.Context;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.library.ui.DeleteDocumentsDialog;
import com.ixrovel.android.library.util.ActivityWrapper;

import io.reactivex.functions.Consumer;

import java.util.Collection;

public abstract class DocumentDeleter<T extends Document2> {
    protected final ActivityWrapper host;
    protected final Consumer<DeleteRequest<T>> callback;
    /**
     * Run by DeleteClickListener after any button press, confirmed or not.
     */
    final Runnable onDone;
    protected final Context context;

    protected DocumentDeleter(ActivityWrapper host, Runnable onDone, Consumer<DeleteRequest<T>> callback) {
        this.host = host;
        this.onDone = onDone;
        this.callback = callback;
        // Taken once from the host here; subclasses use it for resources and strings.
        this.context = host.getContext();
    }

    public final void delete(Collection<T> selectedDocuments) {
        String deleteMessage = deleteMessage(selectedDocuments);
        DeleteRequest<T> request = new DeleteRequest<>(selectedDocuments, context);

        // Each section gets the label matching its own count, so zero, one or many read correctly.
        request.syncedSection.description = pluralLabel(request.syncedSection.getCount());
        request.unsyncedSection.description = pluralLabel(request.unsyncedSection.getCount());

        DeleteDocumentsDialog docsDialog = new DeleteDocumentsDialog<>(context, documentType(), deleteMessage, request);

        // No deletion happens until a button is pressed; this method only shows the dialog.
        docsDialog.setButtonListener(new DeleteClickListener(this, request));
        docsDialog.showDialog();
    }

    protected abstract DocumentType documentType();

    protected abstract String pluralLabel(int i);

    public abstract void performDelete(DeleteRequest<T> deleteRequest);

    protected abstract String deleteMessage(Collection<T> collection);
}

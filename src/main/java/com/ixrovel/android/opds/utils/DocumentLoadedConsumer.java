/*
 * Gets a loaded OPDS document on behalf of an OpdsLoaderTask and reads the task's dialog, cancel
 * flag, silent flag and callbacks. It closes the dialog, drops the result if the task was
 * cancelled, and otherwise appends it to an adapter or pushes it.
 */
package com.ixrovel.android.opds.utils;

import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.opds.model.OpdsDocument;

import io.reactivex.functions.Consumer;

/**
 * Shows the loaded document: a silent load (the next page) is appended to the list showing that
 * kind of document, any other load replaces the shown document.
 */
final class DocumentLoadedConsumer implements Consumer<OpdsDocument> {
    private final OpdsLoaderTask task;

    DocumentLoadedConsumer(OpdsLoaderTask task) {
        this.task = task;
    }

    @Override
    public void accept(OpdsDocument document) {
        // The dialog is dismissed before the cancel check, so it also goes when the result is
        // dropped.
        DialogUtils.dismissDialog(task.activity, task.dialog);
        if (task.cancelled.get()) {
            return;
        }
        // Only a silent load asks for an adapter; when the callbacks return none, a silent load is
        // pushed like any other.
        OpdsFeedRecyclerViewAdapter adapter = task.silent ? task.callbacks.getAdapter(document) : null;
        if (adapter != null) {
            adapter.addDocument(document);
        } else {
            task.callbacks.pushDocument(document);
        }
    }
}

/*
 * Consumer run when a notebook delete request completes; it refreshes the notebook and ends its
 * selection.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.services.DeleteRequest;

import io.reactivex.functions.Consumer;

/**
 * After notes were deleted from the notebook: the notes are listed again and the selection ends.
 */
final class DeleteCallback implements Consumer<DeleteRequest<Annotation>> {
    private final NotebookActivity activity;

    DeleteCallback(NotebookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(DeleteRequest<Annotation> request) {
        // The static refresh flag is set first, then the activity lists its notes again and clears
        // its selected rows.
        NotebookActivity.notifyMustRefresh();
        activity.refreshUIAndExitSelectionMode();
    }
}

/*
 * Splits the documents to delete into cloud and device-only sections when built. It also carries
 * the dialog's options to the delete tasks, which read isChanged and the option fields.
 */
package com.ixrovel.android.library.services;

import android.content.Context;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.ui.DeleteCloudOptions;

import java.util.Collection;

/**
 * Documents to delete, split between those on the cloud and those only on this device, with the
 * options the user chose in the delete dialog.
 */
public final class DeleteRequest<T extends Document2> {
    public final DocumentsSectionTaskInfo<T> syncedSection = new DocumentsSectionTaskInfo<>(true);
    public final DocumentsSectionTaskInfo<T> unsyncedSection = new DocumentsSectionTaskInfo<>(false);
    /** The user's choices; set when the dialog closes. */
    public RemoveDocumentsOptions options;

    public DeleteRequest(Collection<T> documents, Context context) {
        for (T document : documents) {
            // Synced needs both a uuid and a state other than LOCAL. A document with a uuid but
            // LOCAL state, or with no uuid at all, lands in the unsynced section.
            boolean synced = document.hasUuid() && document.getSynchroState() != SynchroState.LOCAL;
            (synced ? syncedSection : unsyncedSection).documents.add(document);
        }
    }

    /**
     * @return whether the annotations go (false when only their notes are removed and the
     * highlights kept)
     */
    public boolean isChanged() {
        // No options yet counts as a full delete; only keepHighlight set gives false.
        return options == null || !options.keepHighlight;
    }

    /** The choices of the delete dialog. */
    public static final class RemoveDocumentsOptions {
        public boolean deleteFile;
        public boolean deleteNotes;
        public boolean keepHighlight;
        /** What becomes of the cloud copies; null when none is on the cloud. */
        public DeleteCloudOptions cloudOption;
    }
}

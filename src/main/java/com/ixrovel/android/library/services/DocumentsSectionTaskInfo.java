/*
 * Holds one section's documents in insertion order, with its cloud flag and a label set by the
 * caller. From them it derives the count and a newline-joined list of titles for display.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.document.model.Document2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One part of a delete request: the documents on the cloud, or those only on this device.
 */
public final class DocumentsSectionTaskInfo<T extends Document2> {
    /**
     * Filled by DeleteRequest's constructor; the list itself stays mutable even though the field
     * is final.
     */
    public final Collection<T> documents = new ArrayList<>();
    /** Whether these are the documents on the cloud. */
    public final boolean isCloud;
    /** The kind of documents, for the count's label ("books", "notes"). */
    public String description;

    DocumentsSectionTaskInfo(boolean isCloud) {
        this.isCloud = isCloud;
    }

    public int getCount() {
        return documents.size();
    }

    public boolean hasDocuments() {
        return !documents.isEmpty();
    }

    /** The documents' titles, one a line. */
    public String getDocumentsListText() {
        List<String> titles = new ArrayList<>();
        for (T document : documents) {
            titles.add(document.getTitle());
        }
        // No documents gives an empty string; two titles A and B give "A\nB", with no trailing
        // newline.
        return android.text.TextUtils.join("\n", titles);
    }
}

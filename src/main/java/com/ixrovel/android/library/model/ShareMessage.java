/*
 * Adds to the shared subject and text the entries to attach, the chooser's title, and the entry
 * class used to decide which entries count as documents.
 */
package com.ixrovel.android.library.model;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.List;

/**
 * Shared text with files attached (the entries that are documents) and the title of the app
 * chooser.
 */
public class ShareMessage extends ShareContent {
    /** The files to attach; may be null. */
    public final List<? extends ExplorerEntry> documents;
    /**
     * Title of the app chooser shown for this share.
     */
    public final String chooserTitle;
    /** The kind of entry the documents are (only those of it are attached). */
    public final Class<?> entryClass;

    public ShareMessage(String subject, String text, List<? extends ExplorerEntry> documents, String chooserTitle, Class<?> entryClass) {
        super(subject, text);
        this.documents = documents;
        this.chooserTitle = chooserTitle;
        this.entryClass = entryClass;
    }
}
